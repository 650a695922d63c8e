/*
 * Holds one port/address pair for the whole process. setConnection writes both fields under the
 * store's lock, and getConnection reads them under the same lock into a new Connection, so a
 * reader never sees a port from one call paired with an address from another.
 */
package com.example.valtalia.model;

public class ConnectionStore {
    public static  ConnectionStore instance = new ConnectionStore();

    public class Connection{
        public int port;
        public String address;
    }

    Connection connection = new Connection();

    public static ConnectionStore getInstance(){
        return  instance;
    }


    //设置连接信息
    public void setConnection(int port, String address) {
        synchronized (this){
            this.connection.port = port;
            this.connection.address = address;
        }
    }

    //获取连接信息
    public Connection getConnection() {
        // A fresh object, so later setConnection calls do not change what the caller holds.
        Connection connection = new Connection();
        synchronized (this){
            connection.port = this.connection.port;
            connection.address = this.connection.address;
        }
        return  connection;
    }
}
