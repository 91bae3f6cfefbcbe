// Stand-in for the recyclerview library's DiffUtil (not served here): the item comparison a ListAdapter is given.
package android.support.v7.util;

public class DiffUtil {
    /**
     * No getChangePayload here.
     */
    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);
    }
}
