/*
 * Starts one batch of queued item animations for an ItemAnimatorBase. The type field picks moves,
 * changes or additions, and items is the batch list that the animator also keeps in its pending
 * list for that kind. Each entry gets a ViewPropertyAnimator with that kind's duration and a
 * listener, and its holder is added to the animator's running list before the animation starts.
 * After the loop the batch is cleared and removed from the pending list, so running the object
 * again starts nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AnimatorRunnable implements Runnable {
    /**
     * Animator whose durations, running lists and pending batch lists this runnable reads and
     * updates.
     */
    public final ItemAnimatorBase animator;
    /**
     * Raw list whose elements must match type: ItemMoveInfo, ItemChangeInfo or ViewHolder. Any
     * other element type fails with ClassCastException in run.
     */
    public final ArrayList items;
    public final int type;

    public AnimatorRunnable(ItemAnimatorBase itemAnimatorBase, ArrayList items, int type) {
        this.type = type;
        this.animator = itemAnimatorBase;
        this.items = items;
    }

    // type 0 runs pending moves, 1 pending changes, any other value pending additions.
    @Override
    public final void run() {
        int i = 0;
        ArrayList arrayList = this.items;
        ItemAnimatorBase itemAnimatorBase = this.animator;
        switch (this.type) {
            case 0:
                int size = arrayList.size();
                while (i < size) {
                    ItemMoveInfo itemMoveInfo = (ItemMoveInfo) arrayList.get(i);
                    // Throws NullPointerException here if the animator is null, before any view is
                    // touched.
                    itemAnimatorBase.getClass();
                    RecyclerView.ViewHolder holder = itemMoveInfo.holder;
                    View view = holder.itemView;
                    int toX = itemMoveInfo.toX;
                    int fromX = itemMoveInfo.fromX;
                    // Each delta is end minus start, so fromX 10 and toX 40 give deltaX 30; the
                    // listener receives both deltas.
                    int deltaX = toX - fromX;
                    int toY = itemMoveInfo.toY;
                    int fromY = itemMoveInfo.fromY;
                    int deltaY = toY - fromY;
                    // Only an axis that moved gets a translation target of 0. With deltaY 0 the
                    // view's translationY is left as it is.
                    if (deltaX != 0) {
                        view.animate().translationX(0.0f);
                    }
                    if (deltaY != 0) {
                        view.animate().translationY(0.0f);
                    }
                    ViewPropertyAnimator animate = view.animate();
                    // The holder is recorded as running before the animation starts.
                    itemAnimatorBase.moveAnimations.add(holder);
                    animate.setDuration(itemAnimatorBase.moveDuration).setListener(new MoveAnimatorListener(itemAnimatorBase, holder, deltaX, view, deltaY, animate)).start();
                    i++;
                }
                // Clears the batch, then removes it from pendingMoveBatches; the other two cases
                // end the same way with their own lists.
                arrayList.clear();
                itemAnimatorBase.pendingMoveBatches.remove(arrayList);
                return;
            case 1:
                int size2 = arrayList.size();
                while (i < size2) {
                    ItemChangeInfo itemChangeInfo = (ItemChangeInfo) arrayList.get(i);
                    ArrayList changeAnimations = itemAnimatorBase.changeAnimations;
                    long duration = itemAnimatorBase.changeDuration;
                    RecyclerView.ViewHolder oldHolder = itemChangeInfo.oldHolder;
                    // Either holder may be null, and that side's animation is then skipped.
                    View oldView = oldHolder == null ? null : oldHolder.itemView;
                    RecyclerView.ViewHolder newHolder = itemChangeInfo.newHolder;
                    View newView = newHolder != null ? newHolder.itemView : null;
                    if (oldView != null) {
                        ViewPropertyAnimator oldAnimation = oldView.animate().setDuration(duration);
                        changeAnimations.add(itemChangeInfo.oldHolder);
                        // The old view slides by the change offset while fading to alpha 0; fromX
                        // 0 and toX 20 give translationX 20.
                        oldAnimation.translationX(itemChangeInfo.toX - itemChangeInfo.fromX);
                        oldAnimation.translationY(itemChangeInfo.toY - itemChangeInfo.fromY);
                        oldAnimation.alpha(0.0f).setListener(new ChangeAnimatorListener(itemAnimatorBase, itemChangeInfo, oldAnimation, oldView, 0)).start();
                    }
                    if (newView != null) {
                        ViewPropertyAnimator newAnimation = newView.animate();
                        changeAnimations.add(itemChangeInfo.newHolder);
                        // The new view moves from its current translation back to 0 and fades in
                        // to alpha 1 over the same duration. The last listener argument is 1 here
                        // and 0 for the old view.
                        newAnimation.translationX(0.0f).translationY(0.0f).setDuration(duration).alpha(1.0f).setListener(new ChangeAnimatorListener(itemAnimatorBase, itemChangeInfo, newAnimation, newView, 1)).start();
                    }
                    i++;
                }
                arrayList.clear();
                itemAnimatorBase.pendingChangeBatches.remove(arrayList);
                return;
            default:
                int size3 = arrayList.size();
                while (i < size3) {
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) arrayList.get(i);
                    itemAnimatorBase.getClass();
                    View itemView = holder.itemView;
                    ViewPropertyAnimator animation = itemView.animate();
                    itemAnimatorBase.addAnimations.add(holder);
                    // Added items only fade in to alpha 1 over addDuration; no translation is set.
                    animation.alpha(1.0f).setDuration(itemAnimatorBase.addDuration).setListener(new AddAnimatorListener(itemAnimatorBase, holder, itemView, animation)).start();
                    i++;
                }
                arrayList.clear();
                itemAnimatorBase.pendingAddBatches.remove(arrayList);
                return;
        }
    }
}
