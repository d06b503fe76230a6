/*
 * Plain data holder for one stored system message, built by SystemMsgManager.saveSystemMsg and
 * handed back to handleSystemMsgClick.
 */
package com.lornera.duilu.rongyun;

public class SystemMsgItem {

    private String id;
    /**
     * handleSystemMsgClick acts on 1, 2 and 3: 2 and 3 open a user, 1 opens a product, and other
     * values do nothing.
     */
    private int msgType;
    private String msgContent;
    /**
     * The full JSON payload of the received message; handleSystemMsgClick parses it again for
     * target_id or product_id.
     */
    private String msgAllContent;
    private String msgIconUrl;
    /**
     * Set to System.currentTimeMillis() when saveSystemMsg builds the item.
     */
    private long msgTime;
    private int msgRead;
    private int msgDisplayed;
    private String msgExtra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgAllContent() {
        return msgAllContent;
    }

    public void setMsgAllContent(String msgAllContent) {
        this.msgAllContent = msgAllContent;
    }

    public String getMsgIconUrl() {
        return msgIconUrl;
    }

    public void setMsgIconUrl(String msgIconUrl) {
        this.msgIconUrl = msgIconUrl;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgRead() {
        return msgRead;
    }

    public void setMsgRead(int msgRead) {
        this.msgRead = msgRead;
    }

    public int getMsgDisplayed() {
        return msgDisplayed;
    }

    public void setMsgDisplayed(int msgDisplayed) {
        this.msgDisplayed = msgDisplayed;
    }

    public String getMsgExtra() {
        return msgExtra;
    }

    public void setMsgExtra(String msgExtra) {
        this.msgExtra = msgExtra;
    }

    @Override
    public String toString() {
        return "SystemMsgItem [id=" + id + ", msgType=" + msgType + ", msgContent=" + msgContent + ", msgAllContent=" + msgAllContent + ", msgIconUrl=" + msgIconUrl + ", msgTime=" + msgTime + ", msgRead=" + msgRead
                + ", msgDisplayed=" + msgDisplayed + ", msgExtra=" + msgExtra + "]";
    }

}
