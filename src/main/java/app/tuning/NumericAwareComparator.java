/*
 * Orders strings naturally: each string is split into alternating runs of digits and non-digits,
 * and runs are compared pairwise so that numbers compare by value, e.g. "a2" before "a10". Text
 * comparison is case-sensitive.
 */
package app.tuning;

import java.util.Comparator;

public class NumericAwareComparator implements Comparator {

  /**
   * Returns the longest run starting at startIndex whose characters are all digits or all
   * non-digits, matching its first character; startIndex must be below length.
   */
  private String readChunk(String input, int length, int startIndex) {
    StringBuilder result = new StringBuilder();
    char first = input.charAt(startIndex);
    result.append(first);

    int index = startIndex + 1;

    if (isDigit(first)) {
      while (index < length) {
        char current = input.charAt(index);

        if (!isDigit(current))
          break;

        result.append(current);

        index++;
      }
    } else {
      while (index < length) {
        char current = input.charAt(index);

        if (isDigit(current))
          break;

        result.append(current);

        index++;
      }
    }

    return result.toString();
  }

  private boolean isDigit(char ch) {
    // Only ASCII '0' to '9' count; other Unicode digits fall into text runs.
    return ch >= 48 && ch <= 57;
  }

  public int compareNatural(String a, String b) {
    int lengthA = a.length();
    int lengthB = b.length();
    int indexA = 0;
    int indexB = 0;

    while (indexA < lengthA && indexB < lengthB) {
      String chunkA = readChunk(a, lengthA, indexA);
      indexA += chunkA.length();

      String chunkB = readChunk(b, lengthB, indexB);
      indexB += chunkB.length();

      int result;

      if (isDigit(chunkA.charAt(0)) && isDigit(chunkB.charAt(0))) {
        // A longer digit run is treated as a larger number, so length decides first: "10" against
        // "2" gives 1. Equal lengths fall back to the first differing digit, so "25" against "27"
        // gives -2. Leading zeros add length, so "007" sorts after "7".
        result = chunkA.length() - chunkB.length();

        if (result == 0) {
          for (int i = 0; i < chunkA.length(); i++) {
            result = chunkA.charAt(i) - chunkB.charAt(i);

            if (result != 0) {
              return result;
            }
          }
        }
      } else {
        // A digit run against a text run, or two text runs, compares by char values, so "1" sorts
        // before "a".
        result = chunkA.compareTo(chunkB);
      }

      if (result != 0)
        return result;
    }

    // Reached when one string runs out while all compared runs were equal; the shorter sorts
    // first, so "ab" precedes "ab1". Empty input compares by length alone.
    return lengthA - lengthB;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    return compareNatural((String) lhs, (String) rhs);
  }
}
