/*
 * Tracks one group of integer entries, up to threshold of them, and marks the group complete in
 * one of three ways. It completes when the first entry alone is 10, which reserves two extra
 * slots. It completes when two entries sum to 10 with a nonzero second, which reserves one extra
 * slot. Otherwise it completes once it is full, with no extras. addValue records entries and
 * returns the running sum, and setExtra fills the reserved slots later. result yields totalScore,
 * which is bonus plus entries plus extras, only after completion and after the last extra slot is
 * written; until then it returns -1.
 */
package unnamed;

public final class ChainCounter
{
    public int threshold;
    public boolean complete;
    private boolean finalized;
    private int count;
    /**
     * Sized threshold + n in the constructor, so entries past the starting threshold still fit
     * after raiseThreshold, e.g. 2 + 1 gives 3 slots.
     */
    private int[] values;
    private int[] extras;
    private int extraCount;
    public int bonus;
    
    public ChainCounter(final int threshold, final int n) {
        this.threshold = 2;
        this.complete = false;
        this.finalized = false;
        this.count = 0;
        this.values = null;
        this.extras = null;
        this.extraCount = 0;
        this.bonus = 0;
        this.threshold = threshold;
        this.values = new int[threshold + n];
    }
    
    /**
     * Entries that arrive once count has reached threshold are dropped, but the sum is still
     * returned. The single-ten test runs first, so a first entry of 10 reserves 2 extras while
     * count is still 1. Entries 4 then 6 reserve 1 extra. Entries 3 then 4 with threshold 2
     * complete with none.
     */
    public final int addValue(final int n) {
        if (this.count < this.threshold) {
            this.values[this.count++] = n;
            if (this.isSingleTen()) {
                this.complete = true;
                this.allocateExtras(2);
            }
            else if (this.isSpare()) {
                this.complete = true;
                this.allocateExtras(1);
            }
            else if (this.count >= this.threshold) {
                this.complete = true;
                // Clearing the extras makes isFinal true at once, so result is available straight
                // away.
                final int n2 = 0;
                this.extraCount = n2;
                this.extras = null;
            }
        }
        return this.sum();
    }
    
    /**
     * Clears complete so one more entry can be taken; threshold never goes above 3.
     */
    public final void raiseThreshold() {
        ++this.threshold;
        this.complete = false;
        if (this.threshold > 3) {
            this.threshold = 3;
        }
    }
    
    public final int sum() {
        int n = 0;
        for (int i = 0; i < this.count; ++i) {
            n += this.values[i];
        }
        return n;
    }
    
    private void allocateExtras(final int extraCount) {
        this.extraCount = extraCount;
        this.extras = new int[extraCount];
        for (int i = 0; i < extraCount; ++i) {
            this.extras[i] = 0;
        }
    }
    
    /**
     * extraCount and extras are left as they were, so isFinal and totalScore still see the old
     * slots until addValue reallocates or clears them.
     */
    public final void reset() {
        this.count = 0;
        this.complete = false;
        this.finalized = false;
        this.bonus = 0;
    }
    
    /**
     * Returns -1 for any index outside the recorded entries.
     */
    public final int valueAt(final int n) {
        if (0 <= n && n < this.count) {
            return this.values[n];
        }
        return -1;
    }
    
    public final int result() {
        int totalScore = -1;
        if (this.complete && this.isFinal()) {
            totalScore = this.totalScore();
        }
        return totalScore;
    }
    
    public final boolean isFinal() {
        // finalized is set only by writing the last extra slot.
        if (this.extraCount > 0 && !this.finalized) {
            return false;
        }
        return true;
    }
    
    public final int totalScore() {
        int bonus = this.bonus;
        for (int i = 0; i < this.count; ++i) {
            bonus += this.values[i];
        }
        for (int j = 0; j < this.extraCount; ++j) {
            bonus += this.extras[j];
        }
        return bonus;
    }
    
    public final void setExtra(final int n, final int n2) {
        // Writes are ignored when there are no extras, when the index is past the end, or when the
        // value is negative. Writing the last index finalizes the group even if earlier slots were
        // never written.
        if (this.extras != null && n < this.extraCount && n2 >= 0) {
            this.extras[n] = n2;
            if (n == this.extraCount - 1) {
                this.finalized = true;
            }
        }
    }
    
    public final boolean isSingleTen() {
        final int sum = this.sum();
        if (this.count == 1 && sum == 10) {
            return true;
        }
        return false;
    }
    
    public final boolean isSpare() {
        final int sum = this.sum();
        // The nonzero second entry means a 10 followed by 0 does not pass this test.
        if (this.count == 2 && sum == 10 && this.values[1] != 0) {
            return true;
        }
        return false;
    }
}
