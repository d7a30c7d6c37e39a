import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Static helpers for handling raw-int arrays where unoccupied slots are
 * marked by the sentinel value -1979.
 */
final class IntArrays {

    /**
     * Marks a free slot. This value cannot be stored as data: add would write it and the slot
     * would still count as free.
     */
    private static final int EMPTY = -1979;

    /**
     * Resets every slot of {@code array} to the empty sentinel.
     *
     * @param array array to clear
     */
    static final void clear(int[] array) {
        // A new int[] is all zeros, which count as occupied. Arrays must be cleared before first
        // use.
        for (int i = 0, n = array.length; i < n; ++i) {
            array[i] = EMPTY;
        }
    }

    /**
     * Adds {@code value} into the first empty slot of {@code array}.
     *
     * @param array target array
     * @param value value to add
     * @return index where inserted, or -1 if the array is full
     */
    static final int add(int[] array, int value) {
        // Takes the first free slot, so holes left by popAt or remove are refilled first. Occupied
        // order is therefore not insertion order.
        for (int i = 0, n = array.length; i < n; ++i) {
            if (array[i] == EMPTY) {
                array[i] = value;
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the {@code index}-th occupied entry of {@code array}.
     *
     * @param array array to scan
     * @param index occupied-entry index to fetch
     * @return stored value, or -1979 if {@code index} is past the last occupied entry
     */
    static final int get(int[] array, int index) {
        // index counts occupied entries only, and every lookup scans from the start. A negative or
        // too-large index returns the sentinel.
        int seen = 0;
        for (int i = 0, n = array.length; i < n; ++i) {
            if (array[i] != EMPTY) {
                if (seen == index) {
                    return array[i];
                }
                ++seen;
            }
        }

        return EMPTY;
    }

    /**
     * Removes and returns the {@code index}-th occupied entry of {@code array},
     * clearing its slot.
     *
     * @param array array to pop from
     * @param index occupied-entry index to remove
     * @return removed value, or -1979 if nothing was removed
     */
    static final int popAt(int[] array, int index) {
        Trace.enter("> Arrays.popIntFromArray()");
        int seen = 0;
        for (int i = 0, n = array.length; i < n; ++i) {
            if (array[i] != EMPTY) {
                // Because the test is >=, a negative index pops the first occupied entry. Example:
                // [5, empty, 7, 9] with index 1 returns 7, leaving [5, empty, empty, 9].
                if (seen >= index) {
                    int value = array[i];
                    array[i] = EMPTY;
                    Trace.leave("< Arrays.popIntFromArray() = " + value);
                    return value;
                }
                ++seen;
            }
        }
        Trace.leave("< Arrays.popIntFromArray() = " + EMPTY);
        return EMPTY;
    }

    /**
     * Overwrites the first occupied slot of {@code array} with {@code value}.
     * The {@code index} argument is unused.
     *
     * @param array target array
     * @param index unused
     * @param value value to write into the first occupied slot
     */
    static final void replaceFirst(int[] array, int index, int value) {
        for (int i = 0, n = array.length; i < n; ++i) {
            if (array[i] != EMPTY) {
                array[i] = value;
                return;
            }
        }
    }

    /**
     * Counts the number of occupied (non-empty) entries in {@code array}.
     *
     * @param array array to scan
     * @return count of occupied slots
     */
    static final int count(int[] array) {
        int occupied = 0;
        for (int value : array) {
            if (value != EMPTY) {
                ++occupied;
            }
        }
        return occupied;
    }

    /**
     * Tests whether {@code value} is present in any occupied slot of {@code array}
     * (scanned from the end).
     *
     * @param array array to scan
     * @param value value to look for
     * @return {@code true} if found
     */
    static final boolean contains(int[] array, int value) {
        for (int i = array.length - 1; i >= 0; --i) {
            // Searching for the sentinel itself always returns false.
            if (array[i] != EMPTY && array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds {@code value} to {@code array} only if it is not already present;
     * otherwise prints the array.
     *
     * @param array target array
     * @param value value to add
     */
    static final void addUnique(int[] array, int value) {
        Trace.enter("> addUniqueIntToArray(" + value + ")");
        // When the array is full, add returns -1 and the value is dropped silently.
        if (!contains(array, value)) add(array, value);
        else printArray(array);

        Trace.leave("< addUniqueIntToArray()");
    }

    /**
     * Adds every element of {@code values} into {@code array} using unique semantics.
     *
     * @param array  target array
     * @param values source values
     */
    static final void addAllUnique(int[] array, int[] values) {
        for (int i = 0; i < values.length; ++i) {
            addUnique(array, values[i]);
        }
    }

    /**
     * Adds every element of {@code values} into {@code array} via {@link #add(int[], int)}
     * (allowing duplicates while space remains).
     *
     * @param array  target array
     * @param values source values
     */
    static final void addAll(int[] array, int[] values) {
        for (int i = 0; i < values.length; ++i) {
            add(array, values[i]);
        }
    }

    /**
     * Prints all occupied entries of {@code array} comma-separated to stdout.
     *
     * @param array array to print
     */
    static final void printArray(int[] array) {
        Trace.enter("> Arrays.printIntArray()");
        int count = count(array);
        // get rescans from the start each time, so printing is quadratic in the array length.
        for (int i = 0; i < count; ++i) {
            System.out.print(get(array, i) + ",");
        }

        System.out.println("");
        Trace.leave("< Arrays.printIntArray()");
    }

    /**
     * Removes the last occurrence of {@code value} from {@code array}, clearing its slot.
     *
     * @param array array to remove from
     * @param value value to remove (last match)
     */
    static final void remove(int[] array, int value) {
        for (int i = array.length - 1; i >= 0; --i) {
            // Only the last match is cleared and earlier copies stay. With no match the array is
            // unchanged.
            if (array[i] == value) {
                array[i] = EMPTY;
                break;
            }
        }
    }

    /**
     * Writes the occupied entries of {@code array} to {@code dos} as a length-prefixed
     * sequence.
     *
     * @param array array to persist
     * @param dos   output stream
     * @throws IOException if writing fails
     */
    static final void write(int[] array, DataOutputStream dos) throws IOException {
        // Holes are dropped: entries are written compacted and read back into slots 0..count-1.
        int count = count(array);
        dos.writeInt(count);
        for (int i = 0; i < count; ++i) {
            dos.writeInt(get(array, i));
        }
    }

    /**
     * Clears {@code array}, then reads a length-prefixed sequence from {@code dis}
     * starting at index 0.
     *
     * @param array array to populate
     * @param dis   input stream
     * @throws IOException if reading fails
     */
    static final void read(int[] array, DataInputStream dis) throws IOException {
        // A length above array.length throws ArrayIndexOutOfBoundsException after filling the
        // slots that fit. A negative length reads nothing. A stream error midway leaves the array
        // partly filled, with the rest empty.
        int length = dis.readInt();
        clear(array);

        for (int i = 0; i < length; ++i) {
            array[i] = dis.readInt();
        }
    }
}
