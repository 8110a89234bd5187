/*
 * Serializable value object for one message-type menu entry: its number, localized name, two
 * visibility flags, message type id and category. MenuConfigUtil builds instances with setters,
 * caches lists of them as JSON, and filters them by the two flags.
 */
package kd.bos.message.menuconfig;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class MessageMenuConfigObject implements Serializable {
    /**
     * Fixed so that Java serialization of the class stays compatible across builds.
     */
    private static final long serialVersionUID = 4296858380832589806L;
    private String number;
    private LocaleString name;
    private boolean msgcentershow;
    private boolean personalcentershow;
    /**
     * Boxed, so an entry with no id can hold null; filled from msgtypeid in msg_menuconfig or from
     * id in msg_type.
     */
    private Long msgtypeid;
    private String category;

    /**
     * The no-arg constructor followed by setters is how getEnableMsgMenu creates every entry.
     */
    public MessageMenuConfigObject() {
        super();
    }

    /**
     * Sets all six fields at once; the arguments are stored as given, without copies or null
     * checks.
     */
    public MessageMenuConfigObject(String number, LocaleString name, boolean msgcentershow, boolean personalcentershow, Long msgtypeid,String category) {
        this.number = number;
        this.name = name;
        this.msgcentershow = msgcentershow;
        this.personalcentershow = personalcentershow;
        this.msgtypeid = msgtypeid;
        this.category = category;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public boolean isMsgcentershow() {
        return msgcentershow;
    }

    public void setMsgcentershow(boolean msgcentershow) {
        this.msgcentershow = msgcentershow;
    }

    public boolean isPersonalcentershow() {
        return personalcentershow;
    }

    public void setPersonalcentershow(boolean personalcentershow) {
        this.personalcentershow = personalcentershow;
    }

    public Long getMsgtypeid() {
        return msgtypeid;
    }

    public void setMsgtypeid(Long msgtypeid) {
        this.msgtypeid = msgtypeid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Diagnostic text only; the name is printed through LocaleString's own toString.
     */
    @Override
    public String toString() {
        return "MessageMenuConfig{" +
                "number='" + number + '\'' +
                ", name=" + name +
                ", msgcentershow=" + msgcentershow +
                ", personalcentershow='" + personalcentershow + '\'' +
                ", msgtypeid=" + msgtypeid +
                ", category='" + category + '\'' +
                '}';
    }
}
