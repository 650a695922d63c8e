/*
 * Shares one username/password pair across the process through an eagerly created singleton. Both
 * accessors lock on the store, and getCredentials returns a new DeviceCredentials copy, so a
 * caller's pair stays consistent and is unaffected by later writes.
 */
package com.example.valtalia.model;

public class DeviceCredentialStore {
    public static  DeviceCredentialStore instance = new DeviceCredentialStore();

    public class DeviceCredentials{
        public String username;    //用户名
        public String password;    //密码
    }

    /**
     * Both fields are null until setCredentials runs, and getCredentials returns those nulls.
     */
    DeviceCredentials credentials = new DeviceCredentials();

    public static DeviceCredentialStore getInstance(){
        return  instance;
    }


    //设置用户名和密码
    public void setCredentials(String username, String password) {
        synchronized (this){
            this.credentials.username = username;
            this.credentials.password = password;
        }
    }

    //获取用户名和密码
    public DeviceCredentials getCredentials() {
        DeviceCredentials credentials = new DeviceCredentials();
        synchronized (this){
            credentials.username = this.credentials.username;
            credentials.password = this.credentials.password;
        }
        return  credentials;
    }
}
