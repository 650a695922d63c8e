/*
 * Shares one login username/password pair across the process through an eagerly created singleton.
 * Both accessors lock on the store, and getCredentials returns a new copy, so a reader always gets
 * a pair written by a single setCredentials call.
 */
package com.example.valtalia.model;

/**
 * @Description 保存login使用的账户和密码
 */
public class LoginCredentialStore {
    public static  LoginCredentialStore instance = new LoginCredentialStore();

    public class LoginCredentials{
        public String username;    //用户名
        public String password;    //密码
    }

    LoginCredentials credentials = new LoginCredentials();

    public static LoginCredentialStore getInstance(){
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
    public  LoginCredentials getCredentials() {
        // The returned object is detached, so callers may change it without affecting the stored
        // pair. Its fields are null until the first set.
        LoginCredentials credentials = new LoginCredentials();
        synchronized (this){
            credentials.username = this.credentials.username;
            credentials.password = this.credentials.password;
        }
        return  credentials;
    }
}
