/*
 * Records, for one position of an LZ coder, a price, a link back to an earlier position and
 * details of a repeat match, along with a history object and four rep slots. Each setter
 * overwrites price, posPrev and backPrev together.
 */
package BrateVia;

/**
 * Per-position state of an LZ coder.
 */
final class LzState {

    final LzHistory history;

    final int []reps;

    public LzState() {
        history = new LzHistory();
        this.reps = new int[ 4 ];
    }

    int price;

    int posPrev;
    int backPrev;

    boolean prev1IsLiteral;

    boolean isRepeat; // set by setRep, cleared by setShortRep
    int repDist;
    int repIndex;

    void reset() {
        // Only price is reset; the other fields keep stale values until a setter runs.
        this.price = 0x40000000;
    }

    void setLiteral( int price, int posPrev, int backPrev ) {
        this.price = price;
        this.posPrev = posPrev;
        this.backPrev = backPrev;
        prev1IsLiteral = false;
    }

    void setShortRep( int price, int pos, int backPrev )
    {
        this.price = price;
        this.posPrev = pos + 1;
        this.backPrev = backPrev;
        prev1IsLiteral = true;
        this.isRepeat = false;
    }

    void setRep( int price, int dist, int index, int len, int backPrev )
    {
        this.price = price;
        // For example, dist 5 and len 3 give posPrev 9.
        this.posPrev = dist + len + 1;
        this.backPrev = backPrev;
        prev1IsLiteral = true;
        this.isRepeat = true;
        this.repDist = dist;
        repIndex = index;
    }

}
