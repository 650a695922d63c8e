/*
 * Holds a private event name string, with no constructor or accessors.
 */
package com.example.valtalia.event;

/**
 * 定义事件名称
 */

public class EventName {

    private String name;
}
