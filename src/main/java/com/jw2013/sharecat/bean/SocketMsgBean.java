package com.jw2013.sharecat.bean;

/**
 * One stroke frame from the socket: the action (WebSocketUtils.BEGIN, MOVE or END), the point,
 * the sender's view size and the brush colour ("1" to "7"), all as text.
 */
public class SocketMsgBean {
    private String action;
    private String p_x;
    private String p_y;
    private String v_width;
    private String v_hieght;
    private String color_type;

    public String getAction() {
        return action;
    }

    public String getP_x() {
        return p_x;
    }

    public String getP_y() {
        return p_y;
    }

    public String getV_width() {
        return v_width;
    }

    public String getV_hieght() {
        return v_hieght;
    }

    public String getColor_type() {
        return color_type;
    }
}
