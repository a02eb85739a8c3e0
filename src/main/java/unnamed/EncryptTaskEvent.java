/*
 * Carries the chosen FileInfo list and a task id. The list reference is stored as passed, not
 * copied.
 */
package unnamed;

import com.zalvatra.anzenbokusu.db.entity.FileInfo;

import java.util.List;

/** 选好要加密的文件后发出，带上发起界面的任务栈 id */
public class EncryptTaskEvent {
    private final List<FileInfo> files;
    private final int taskId;

    public EncryptTaskEvent(List<FileInfo> files, int taskId) {
        this.files = files;
        this.taskId = taskId;
    }
}
