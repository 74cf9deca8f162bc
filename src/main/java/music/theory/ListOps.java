/*
 * Static helpers that build a new list from a list or collection, keeping input order: filter
 * keeps the items the predicate accepts, and transform maps each item through a function.
 */
package music.theory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListOps {
	public static <T> List<T> filter(List<T> items, ItemPredicate<? super T> predicate) {
		// A null list gives back null rather than an empty list.
		if (items == null) return null;
		final List<T> passedItems = new ArrayList<>(items.size());
		for (T item: items) {
			if (predicate.test(item))
				passedItems.add(item);
		}
		return passedItems;
	}

	public static <T, R> List<R> transform(Collection<T> items, ItemFunction<? super T, ? extends R> itemFunction) {
		final List<R> newItems = new ArrayList<>(items.size());
		for (T item: items)
			newItems.add(itemFunction.apply(item));
		return newItems;
	}

	public interface ItemPredicate<T> {
		boolean test(T item);
	}
	
	public interface ItemFunction<T, R> {
		R apply(T item);
	}

}
