/*
 * Lists the two built-in message channels, message center and email, each with the number used to
 * find it.
 */
package kd.bos.message.api;

/**
 * 内置消息渠道
 */
public enum MessageChannels {

    // 消息中心
    MC("mcenter"),
    // 邮件
    EMAIL("email");

    // 渠道标识
    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
