// Stand-in for the AnyThink SDK class com.anythink.core.common.inner.ui.thirdparty.d: only the members this app calls.
package com.anythink.core.common.inner.ui.thirdparty;

public class d {

    /** Joins the text and the value, in argument order, into one message. */
    public static String j(String text, Object value) {
        return new StringBuilder().append(text).append(value).toString();
    }
}
