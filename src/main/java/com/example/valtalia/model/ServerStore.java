/*
 * Keeps one server host and port for the whole process. setServer writes both under the store's
 * lock and getServer copies both under it into a new Server, so host and port always come from the
 * same call.
 */
package com.example.valtalia.model;

/**
 * @Description 服务器信息(ip,port)
 */
public class ServerStore {
    public static ServerStore instance = new ServerStore();

    public static ServerStore getInstance(){
        return  instance;
    }

    public class Server{
        public String host;
        /**
         * Stored as a Java short, so it holds values from -32768 to 32767.
         */
        public short port;
    }

    Server server = new Server();

    //设置服务器地址信息
    public void setServer(String host, short port){
        synchronized (this){
            this.server.host = host;
            this.server.port = port;
        }
    }

    //获取服务器地址信息
    public Server getServer(){
        Server server;
        synchronized (this){
            server = new Server();
            server.host = this.server.host;
            server.port = this.server.port;
        }
        return server;
    }
}
