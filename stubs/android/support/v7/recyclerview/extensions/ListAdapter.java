// Stand-in for the recyclerview library's ListAdapter (not served here): an adapter over a submitted list, redrawn when the list differs.
package android.support.v7.recyclerview.extensions;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Compares items position by position on the calling thread and redraws everything, where the real
 * one diffs in the background and sends per-item updates.
 */
public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private List<T> list = Collections.emptyList();

    protected ListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    public void submitList(List<T> newList) {
        if (newList == list) return;
        List<T> old = list;
        list = newList == null ? Collections.<T>emptyList() : newList;
        boolean same = old.size() == list.size();
        for (int i = 0; same && i < old.size(); i++) {
            same = diffCallback.areItemsTheSame(old.get(i), list.get(i)) && diffCallback.areContentsTheSame(old.get(i), list.get(i));
        }
        if (!same) notifyDataSetChanged();
    }

    protected T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
