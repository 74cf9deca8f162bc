/*
 * Holds one zone record from the sound font. It keeps the index of its first generator, the end
 * index that linking fills in later, and the generators copied into it.
 */
package app.audio.soundfont;

import java.util.ArrayList;
import java.util.List;

public class Bag {
    int start, end;

    public int getEnd() {
        return this.end;
    }

    public int getStart() {
        return this.start;
    }

    List generators = new ArrayList();


    public Bag(int index) {
        start = index;
    }

    public List getGenerators() {
        return this.generators;
    }
}
