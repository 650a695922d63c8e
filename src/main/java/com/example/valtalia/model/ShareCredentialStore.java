/*
 * Holds one share username/password pair for the process, with the same locking and copy-on-read
 * scheme as the other credential stores. Reads return a new ShareCredentials that later writes do
 * not change.
 */
package com.example.valtalia.model;

public class ShareCredentialStore {
    public static  ShareCredentialStore instance = new ShareCredentialStore();

    public class ShareCredentials{
        public String username;    //用户名
        public String password;    //密码
    }

    ShareCredentials credentials = new ShareCredentials();

    public static ShareCredentialStore getInstance(){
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
    public ShareCredentials getCredentials() {
        // Both fields are read under one lock, so the pair cannot mix values from two
        // setCredentials calls. Both are null before the first set.
        ShareCredentials credentials = new ShareCredentials();
        synchronized (this){
            credentials.username = this.credentials.username;
            credentials.password = this.credentials.password;
        }
        return  credentials;
    }
}
