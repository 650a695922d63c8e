/*
 * Lets ControlRun fetch the current control bean each time it builds a packet.
 */
package com.example.valtalia.control;

import com.example.valtalia.bean.ControlBean;

public interface onControlBeanLinster {

    ControlBean getBean();
}
