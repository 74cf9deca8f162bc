/*
 * Moves one list item to a new index by repeated adjacent swaps.
 */
package music.theory;

import java.util.Collections;
import java.util.List;

public abstract class ListShifter {
	public static void moveItem(List list, int oldIndex, int newIndex) {
		int i;
		if (oldIndex < newIndex) {
			i = oldIndex;
			// Moving 0 to 2 turns [a,b,c] into [b,c,a].
			while (i < newIndex) {
				Collections.swap(list, i, i+1);
				++i;
			}
		}
		else {
			i = oldIndex;
			while (i > newIndex) {
				Collections.swap(list, i, i-1);
				--i;
			}
		}
	}

}
