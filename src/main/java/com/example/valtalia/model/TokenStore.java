/*
 * Holds one token string for the process. setToken and getToken lock on the store, and getToken
 * returns a new Token whose value is null until the first set.
 */
package com.example.valtalia.model;

public class TokenStore {
    public static  TokenStore instance = new TokenStore();

    public class Token{
        public String value;
    }

    Token token = new Token();

    public static TokenStore getInstance(){
        return  instance;
    }


    //设置token
    public void setToken(String token) {
        synchronized (this){
            this.token.value = token;
        }
    }

    //获取token
    public Token getToken() {
        Token token = new Token();
        synchronized (this){
            token.value = this.token.value;
        }
        return  token;
    }
}
