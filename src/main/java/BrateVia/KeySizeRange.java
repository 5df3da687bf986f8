package BrateVia;

/** Allowed sizes in bits: min to max by step (step 0: min or max only). */
public class KeySizeRange {

    private final int min;
    private final int max;
    private final int step;

    public KeySizeRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean contains(int bits) {
        if (bits < min || bits > max) {
            return false;
        }
        return step == 0 ? (bits == min || bits == max) : (bits - min) % step == 0;
    }
}
