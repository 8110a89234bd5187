/*
 * 平台替身：工作流引擎的消息场景枚举，此处只有几个场景，各标明属于任务、流程实例或历史任务。
 */
package kd.bos.workflow.engine.msg;

public enum MessageTypeEnum {

    TASK_CREATE("taskcreate", "task"),
    TASK_TRANSFER("tasktransfer", "task"),
    PROCESS_END("processend", "execution"),
    PROCESS_ABORT("processabort", "execution"),
    TASK_COMPLETE("taskcomplete", "histask");

    private final String number;
    private final String kind;

    MessageTypeEnum(String number, String kind) {
        this.number = number;
        this.kind = kind;
    }

    public static boolean isTaskMessageType(String scene) {
        return isKind(scene, "task");
    }

    public static boolean isExecutionMessageType(String scene) {
        return isKind(scene, "execution");
    }

    public static boolean isHisTaskMessageType(String scene) {
        return isKind(scene, "histask");
    }

    private static boolean isKind(String scene, String kind) {
        for (MessageTypeEnum type : values()) {
            if (type.number.equals(scene)) {
                return type.kind.equals(kind);
            }
        }
        return false;
    }
}
