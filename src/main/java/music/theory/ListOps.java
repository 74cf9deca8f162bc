package music.theory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ListOps {
	public static List filter(List items, ItemPredicate predicate) {
		if (items == null) return null;
		// Keeps input order; sized to the input as an upper bound. A null list gives null back
		// rather than an empty list.
		final List passedItems = new ArrayList<>(items.size());
		for (Object item: items) {
			if (predicate.test(item))
				passedItems.add(item);
		}
		return passedItems;
	}

	public static List transform(Collection items, ItemFunction itemFunction) {
		// Results keep the iteration order of items, one per input item; items must not be null.
		final List newItems = new ArrayList<>(items.size());
		for (Object item: items)
			newItems.add(itemFunction.apply(item));
		return newItems;
	}

	public interface ItemPredicate {
		boolean test(Object item);
	}
	
	public interface ItemFunction {
		Object apply(Object item);
	}

}
