/*
 * Shows dialogs one at a time per activity, using the queue held by a BaseActivity2. A dialog is
 * shown at once only when the queue is empty. Each dismissal removes the head and shows the next
 * queued dialog, unless the activity is finishing.
 */
package via.rider.util.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Queue;

import via.rider.activities.BaseActivity2;
import via.rider.components.DialogComponent;
import via.rider.infra.utils.Optional;

public class DialogQueue {

    private Queue<DialogComponent> getQueue(@NonNull Activity activity) {
        if(activity instanceof BaseActivity2) {
            BaseActivity2 baseActivity = (BaseActivity2) activity;
            return baseActivity.getDialogQueue();
        } else {
            // Any activity that is not a BaseActivity2 is rejected with an exception.
            throw new RuntimeException(activity.getLocalClassName() + " is null");
        }
    }

    public void enqueue(@Nullable Activity activity, @NonNull DialogComponent dialog) {
        if(activity == null) return;
        Queue<DialogComponent> queue = getQueue(activity);
        // Checked before offer, so only a dialog added to an empty queue shows at once; later ones
        // wait.
        if(queue.isEmpty()) dialog.show();
        // when a dialog is dismissed, the next queued dialog is shown
        dialog.setOnDismissListener(d -> {
            // The head is removed only when it is the dialog being dismissed.
            if(queue.peek() == d) queue.poll();
            if(!queue.isEmpty()) {
                if(activity.isFinishing()) return;
                Optional<DialogComponent> dialogOptional = Optional.of(queue.peek());
                if(dialogOptional.isPresent()) dialogOptional.get().show();
            }
        });
        queue.offer(dialog);
    }
}
