/*
 * Shuffles a deck of tile values, deals hands, and analyzes the tiles held in a Tableau: how they
 * split into groups, which values would finish a shape, which scoring flags apply, and which tile
 * to give up. analyzeHand drives the shape search: analyzeSplit runs the sequence, quad and
 * triplet extractors in two orders, the group count then picks emitSingles or tryMeldPairs, and
 * checkSevenPairs and checkThirteenOrphans run on every pass, reporting through Tableau.selectTile
 * and dirtyFlags. The extractors share the Tableau's visited array, so whichever runs first claims
 * the tiles. evaluateYaku fills flags, which drawScore totals into score. deck and drawIndex are
 * static and shared by every instance, while pool belongs to one instance and is consumed by
 * dealHand.
 */
import javax.microedition.lcdui.Graphics;

public class HandAnalyzer {

    /**
     * Static, so every instance and drawFromDeck share it; it indexes the next deck entry to hand
     * out and is rewound to 0 by reset, buildDeck and dealHand.
     */
    public static int drawIndex;

    /**
     * Static: building a new HandAnalyzer reshuffles this one deck for all instances. buildDeck
     * gives deck and pool the same order; dealHand later rewrites deck with the dealt hand at the
     * front.
     */
    public static int[] deck = new int[136];
    /**
     * Per-instance copy that dealHand consumes, setting each taken entry to -1; only buildDeck
     * refills it, so a second dealHand without a rebuild finds fewer tiles to take.
     */
    public int[] pool = new int[136];

    /**
     * One entry per scoring item, written by evaluateYaku: -1 means not earned and 1 earned, entry
     * 2 can also hold -2 and entry 37 holds a count; drawScore scores every entry of 1 or more.
     */
    public int[] flags = new int[41];
    /**
     * Set only by drawScore, as total points times 500 plus 500.
     */
    public int score;
    /**
     * selectedCount of the Tableau at the end of analyzeHand's first pass; analyzeSplit copies it
     * back in mode 1 when it is nonzero.
     */
    public int prevCount;

    /**
     * Runs reset, so each new instance reshuffles the static deck and rewinds the drawIndex it
     * shares with every other instance.
     */
    public HandAnalyzer() {
        reset();
    }

    public void reset() {
        drawIndex = 0;
        buildDeck();
    }

    public boolean hasWon() {
        return false;
    }

    /**
     * Shuffles by rejection sampling: random indexes into Constants.tileSet are drawn until each
     * of the 136 has been used once, and each newly used index appends its value to both deck and
     * pool, so they end as the same permutation of the first 136 tileSet entries. Late draws are
     * mostly repeats and get rejected, so the loop usually runs well over 136 times. nextInt(136)
     * must return 0 to 135, or seen[r] throws.
     */
    public void buildDeck() {
        int[] seen = new int[136];
        int count = 0;

        // -1 marks an index not yet drawn; 1 marks it used.
        for (int k = 0; k < 136; k++) {
            seen[k] = -1;
        }

        do {
            int r = drawing.RandomUtil.nextInt(136);
            if (seen[r] == -1) {
                deck[count] = Constants.tileSet[r];
                pool[count] = Constants.tileSet[r];
                seen[r] = 1;
                count++;
            }
        } while (count < 136);

        drawIndex = 0;
    }

    /**
     * Looks for waiting values in two passes over the same Tableau. Pass 0 groups runs first and
     * pass 1 quads and triplets first, so a hand such as 1,1,1,2,3 can split differently in each.
     * Four or more groups send the first loose tile to emitSingles; exactly three send up to four
     * loose tiles to tryMeldPairs. Any success sets dirtyFlags[3] and isBlocked, and the result is
     * true if any check in either pass succeeded.
     */
    public boolean analyzeHand(Tableau t, int count) {
        boolean result = false;
        prevCount = 0;

        for (int mode = 0; mode < 2; mode++) {
            int single = 0;
            int leftovers = 0;
            int split = analyzeSplit(t, count, mode);

            // Four or more groups: the first of the first 14 positions that no extractor marked is
            // taken as the loose tile; if all 14 are marked, position 0 is used.
            if (split >= 4) {
                t.dirtyFlags[3] = true;
                t.isBlocked = true;

                for (int k = 0; k < 14; k++) {
                    if (!t.visited[k]) {
                        single = k;
                        break;
                    }
                }

                emitSingles(single, t);
                result = true;

            } else if (split == 3) {
                // Exactly three groups: the values and positions of the first four unmarked tiles
                // are gathered in index order; when fewer than four exist, the rest of v and p
                // keep Java's default 0.
                leftovers = 0;

                int[] v = new int[4];
                int[] p = new int[4];

                for (int k = 0; k < t.tileCount; k++) {
                    if (!t.visited[k]) {
                        v[leftovers] = t.tiles[k];
                        p[leftovers] = k;
                        leftovers++;
                    }
                    if (leftovers >= 4) {
                        break;
                    }
                }

                if (tryMeldPairs(t, v, p)) {
                    t.dirtyFlags[3] = true;
                    t.isBlocked = true;
                    result = true;
                }
            }

            // These run on every pass whatever the group count, so one hand can be reported by
            // more than one check.
            if (checkSevenPairs(t)) {
                t.dirtyFlags[3] = true;
                t.isBlocked = true;
                result = true;
            }

            if (checkThirteenOrphans(t)) {
                t.dirtyFlags[3] = true;
                t.isBlocked = true;
                result = true;
            }

            // Saved for analyzeSplit's mode-1 pass, which copies it back into selectedCount.
            prevCount = t.selectedCount;
        }

        return result;
    }

    /**
     * v holds four loose values and pos their indexes in t.tiles, in index order. If they form two
     * pairs, both pair values are selected and up to three longer patterns around them are tried,
     * the first match stopping the rest, with a per-value fallback when none matches. Otherwise
     * one pair is sought among the four and the other two values are treated as an incomplete run
     * whose missing values are selected. Returns whether a shape was recognised; selections
     * already made stay in place on a false return.
     */
    boolean tryMeldPairs(Tableau t, int[] v, int[] pos) {
        boolean found = false;
        // cleared once a pattern has matched so the later patterns are skipped
        int unmatched = 1;

        // Two pairs, for example 4,4,7,7: both 4 and 7 are selected before the longer patterns are
        // tried.
        if (v[0] == v[1] && v[2] == v[3]) {
            t.selectTile(v[0]);
            t.selectTile(v[2]);
            found = true;

            // First pattern: the tile before pos[0] equals it, the eight tiles from pos[1] climb
            // by one, and pos[1]+8 holds the same value as pos[2]. When tiles[pos[1]] is 1, the
            // values 1 through 9 are selected. The bounds keep pos[0]-1 and pos[0]+11 inside the
            // hand.
            if (pos[1] + 8 < t.tileCount) {
                if (pos[0] - 1 >= 0 && pos[0] + 11 < t.tileCount) {
                    if (t.tiles[pos[0] - 1] == t.tiles[pos[0]]
                            && t.tiles[pos[1] + 1] - 1 == t.tiles[pos[1]]
                            && t.tiles[pos[1] + 2] - 2 == t.tiles[pos[1]]
                            && t.tiles[pos[1] + 3] - 3 == t.tiles[pos[1]]
                            && t.tiles[pos[1] + 4] - 4 == t.tiles[pos[1]]
                            && t.tiles[pos[1] + 5] - 5 == t.tiles[pos[1]]
                            && t.tiles[pos[1] + 6] - 6 == t.tiles[pos[1]]
                            && t.tiles[pos[1] + 7] - 7 == t.tiles[pos[1]]
                            && t.tiles[pos[1] + 8] == t.tiles[pos[2]]) {

                        t.selectTile(t.tiles[pos[1]]);
                        t.selectTile(t.tiles[pos[1]] + 1);
                        t.selectTile(t.tiles[pos[1]] + 2);
                        t.selectTile(t.tiles[pos[1]] + 3);
                        t.selectTile(t.tiles[pos[1]] + 4);
                        t.selectTile(t.tiles[pos[1]] + 5);
                        t.selectTile(t.tiles[pos[1]] + 6);
                        t.selectTile(t.tiles[pos[1]] + 7);
                        t.selectTile(t.tiles[pos[1]] + 8);
                        unmatched = 0;
                    }
                }
            }

            // Second pattern, tried only when the first did not match: from pos[1] the values
            // climb by one over six tiles and the next two repeat the sixth, as in
            // 2,3,4,5,6,7,7,7. Selects one below tiles[pos[0]] unless it is terminal, the six
            // climbing values, and one above the repeated value unless it is terminal, here 8.
            if (unmatched != 0 && pos[1] + 7 < t.tileCount
                    && pos[0] - 1 >= 0 && pos[0] + 8 < t.tileCount) {
                if (t.tiles[pos[0] - 1] == t.tiles[pos[0]]
                        && t.tiles[pos[1] + 1] - 1 == t.tiles[pos[1]]
                        && t.tiles[pos[1] + 2] - 2 == t.tiles[pos[1]]
                        && t.tiles[pos[1] + 3] - 3 == t.tiles[pos[1]]
                        && t.tiles[pos[1] + 4] - 4 == t.tiles[pos[1]]
                        && t.tiles[pos[1] + 5] - 5 == t.tiles[pos[1]]
                        && t.tiles[pos[1] + 6] - 5 == t.tiles[pos[1]]
                        && t.tiles[pos[1] + 7] - 5 == t.tiles[pos[1]]) {

                    if (!isTerminalTile(t.tiles[pos[0]])) {
                        t.selectTile(t.tiles[pos[0]] - 1);
                    }
                    t.selectTile(t.tiles[pos[1]]);
                    t.selectTile(t.tiles[pos[1] + 1]);
                    t.selectTile(t.tiles[pos[1] + 2]);
                    t.selectTile(t.tiles[pos[1] + 3]);
                    t.selectTile(t.tiles[pos[1] + 4]);
                    t.selectTile(t.tiles[pos[1] + 5]);
                    if (!isTerminalTile(t.tiles[pos[1] + 6])) {
                        t.selectTile(t.tiles[pos[1] + 6] + 1);
                    }
                    unmatched = 0;
                }
            }

            // Third pattern: the four tiles before pos[0] climb from x-3 to x, where x is v[0],
            // and pos[2] holds x+2 with x+1 two places before it. Selects one below x-3 unless it
            // is terminal, the tiles at pos[0]-2 and pos[0]+1 to pos[0]+3, and one above v[3]
            // unless it is terminal.
            if (unmatched != 0 && pos[0] - 4 >= 0 && pos[2] - 2 >= 0
                    && pos[0] + 3 < t.tileCount) {
                if (t.tiles[pos[0] - 4] + 3 == t.tiles[pos[0]]
                        && t.tiles[pos[0] - 3] + 2 == t.tiles[pos[0]]
                        && t.tiles[pos[0] - 2] + 1 == t.tiles[pos[0]]
                        && t.tiles[pos[0] - 1] == t.tiles[pos[0]]
                        && t.tiles[pos[2]] - 2 == t.tiles[pos[0]]
                        && t.tiles[pos[2] - 2] - 1 == t.tiles[pos[0]]) {

                    if (!isTerminalTile(t.tiles[pos[0] - 4])) {
                        t.selectTile(t.tiles[pos[0] - 4] - 1);
                    }
                    t.selectTile(t.tiles[pos[0] - 2]);
                    t.selectTile(t.tiles[pos[0] + 1]);
                    t.selectTile(t.tiles[pos[0] + 2]);
                    t.selectTile(t.tiles[pos[0] + 3]);
                    if (!isTerminalTile(t.tiles[pos[3]])) {
                        t.selectTile(t.tiles[pos[3]] + 1);
                    }
                    unmatched = 0;
                }
            }

            // Fallback when no pattern matched: for each loose value x below 30, x-2, x-1, x, x
            // just before it, as in 3,4,5,5,5 at the last 5, selects x-3 unless x-2 is terminal; x
            // on both sides followed by x+1 and x+2, as in 5,5,5,6,7 at the middle 5, selects x+3
            // unless x+2 is terminal.
            if (unmatched != 0) {
                for (int k = 0; k < 4; k++) {
                    if (v[k] < 30) {
                        if (pos[k] - 4 >= 0
                                && t.tiles[pos[k] - 1] == t.tiles[pos[k]]
                                && t.tiles[pos[k] - 2] == t.tiles[pos[k]]
                                && t.tiles[pos[k] - 3] + 1 == t.tiles[pos[k]]
                                && t.tiles[pos[k] - 4] + 2 == t.tiles[pos[k]]
                                && !isTerminalTile(t.tiles[pos[k] - 4])) {
                            t.selectTile(t.tiles[pos[k] - 4] - 1);
                        }
                        if (pos[k] + 3 < t.tileCount && pos[k] - 1 >= 0
                                && t.tiles[pos[k] - 1] == t.tiles[pos[k]]
                                && t.tiles[pos[k] + 1] == t.tiles[pos[k]]
                                && t.tiles[pos[k] + 2] - 1 == t.tiles[pos[k]]
                                && t.tiles[pos[k] + 3] - 2 == t.tiles[pos[k]]
                                && !isTerminalTile(t.tiles[pos[k] + 3])) {
                            t.selectTile(t.tiles[pos[k] + 3] + 1);
                        }
                    }
                }
            }
        }

        // skip marks the two members of a repeated value so the other two loose values can be
        // collected into eye.
        boolean[] skip = new boolean[4];

        for (int i = 0; i < 4; i++) {
            skip[i] = false;
        }

        // No two-pair shape: for each value repeated later among the four, both copies are skipped
        // and the first two remaining values and their positions go into eye and eyePos, which are
        // then tested as an adjacent or one-gap partial run.
        if (!found) {
            for (int i = 0; i < 4; i++) {
                int lead = v[i];
                for (int j = i + 1; j < 4; j++) {
                    if (v[j] == lead) {
                        skip[i] = true;
                        skip[j] = true;

                        int[] eye = new int[2];
                        int[] eyePos = new int[2];
                        int c = 0;

                        for (int k = 0; k < 4; k++) {
                            if (!skip[k]) {
                                eye[c] = v[k];
                                eyePos[c++] = pos[k];
                            }
                            if (c >= 2) {
                                break;
                            }
                        }

                        // When the lower remaining value is 30 or more no run is tested, and the
                        // method returns false at once.
                        if (eye[0] >= 30) {
                            return false;
                        }

                        // Adjacent values, for example 3,4, select 2 and 5, and 7,8 selects only 6
                        // because 8 is terminal; with eye[0] terminal only eye[0]+2 is selected,
                        // so 0,1 selects 2.
                        if (eye[0] + 1 == eye[1]) {
                            if (isTerminalTile(eye[0])) {
                                t.selectTile(eye[0] + 2);
                            } else {
                                if (!isTerminalTile(eye[0])) {
                                    t.selectTile(eye[0] - 1);
                                }
                                if (!isTerminalTile(eye[1])) {
                                    t.selectTile(eye[1] + 1);
                                }

                                // Looks back from eyePos[0] for three tiles climbing to just below
                                // eye[0], as in 2,3,4 before a 5, and selects one below their
                                // start, here 1, unless that start is terminal.
                                if (eyePos[0] - 3 >= 0 && !isTerminalTile(t.tiles[eyePos[0] - 3])
                                        && t.tiles[eyePos[0] - 1] + 1 == eye[0]
                                        && t.tiles[eyePos[0] - 2] + 2 == eye[0]
                                        && t.tiles[eyePos[0] - 3] + 3 == eye[0]) {
                                    t.selectTile(t.tiles[eyePos[0] - 3] - 1);
                                }
                                // Same test shifted one place further back, skipping the tile just
                                // before eyePos[0].
                                if (eyePos[0] - 4 >= 0 && !isTerminalTile(t.tiles[eyePos[0] - 4])
                                        && t.tiles[eyePos[0] - 2] + 1 == eye[0]
                                        && t.tiles[eyePos[0] - 3] + 2 == eye[0]
                                        && t.tiles[eyePos[0] - 4] + 3 == eye[0]) {
                                    t.selectTile(t.tiles[eyePos[0] - 4] - 1);
                                }
                                // Five tiles before eyePos[0] shaped x-3, x-2, x-2, x-2, x-1
                                // select x-3 and, unless it is terminal, x-4; for a 6 that is
                                // 3,4,4,4,5 selecting 2 and 3.
                                if (eyePos[0] - 5 >= 0
                                        && t.tiles[eyePos[0] - 1] + 1 == eye[0]
                                        && t.tiles[eyePos[0] - 5] + 3 == eye[0]
                                        && t.tiles[eyePos[0] - 2] + 2 == eye[0]
                                        && t.tiles[eyePos[0] - 3] + 2 == eye[0]
                                        && t.tiles[eyePos[0] - 4] + 2 == eye[0]) {
                                    if (!isTerminalTile(t.tiles[eyePos[0] - 5])) {
                                        t.selectTile(t.tiles[eyePos[0] - 5] - 1);
                                    }
                                    t.selectTile(t.tiles[eyePos[0] - 5]);
                                }
                            }
                            found = true;
                        }

                        // One-gap values, for example 3,5, select the middle value 4.
                        if (eye[0] + 2 == eye[1]) {
                            t.selectTile(eye[0] + 1);

                            // Longer shape around eye[0] = x: three copies of x-1, then x twice,
                            // x+1 and eye[1]. Selects x-2 unless x-1 is terminal, plus x, x+1 and
                            // eye[1].
                            if (eyePos[0] - 4 >= 0 && eyePos[0] + 2 < t.tileCount
                                    && t.tiles[eyePos[0] - 1] == eye[0]
                                    && t.tiles[eyePos[0] - 4] + 1 == eye[0]
                                    && t.tiles[eyePos[0] - 4] == t.tiles[eyePos[0] - 3]
                                    && t.tiles[eyePos[0] - 3] == t.tiles[eyePos[0] - 2]
                                    && t.tiles[eyePos[0] + 1] - 1 == eye[0]
                                    && t.tiles[eyePos[0] + 2] == eye[1]) {

                                if (!isTerminalTile(t.tiles[eyePos[0] - 4])) {
                                    t.selectTile(t.tiles[eyePos[0] - 4] - 1);
                                }
                                t.selectTile(eye[0]);
                                t.selectTile(t.tiles[eyePos[0] + 1]);
                                t.selectTile(eye[1]);
                            }
                            found = true;
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * Given the position of one loose tile, tests a series of shapes formed with its neighbours
     * and selects values for each one that matches. The tests compare neighbours by position and
     * do not exclude each other, so one call can select several values and the same value more
     * than once. A one-tile hand selects that tile and returns.
     */
    void emitSingles(int pos, Tableau t) {
        int tile = t.tiles[pos];

        if (t.tileCount == 1) {
            t.selectTile(tile);
            return;
        }

        // A differing neighbour on either side selects the tile itself; with both sides differing
        // it is selected twice.
        if (pos + 1 < t.tileCount && t.tiles[pos + 1] != tile) {
            t.selectTile(tile);
        }

        if (pos - 1 >= 0 && t.tiles[pos - 1] != tile) {
            t.selectTile(tile);
        }

        // Shape x-3, any, x-1, x ending at pos selects x and x-3; for a 6 after 3,?,5 that is 6
        // and 3.
        if (pos - 3 >= 0 && tile - 1 == t.tiles[pos - 1] && tile - 3 == t.tiles[pos - 3]) {
            t.selectTile(tile);
            t.selectTile(tile - 3);
        }

        // x-2, x-1, x, x ending at pos, as in 4,5,6,6, selects x and x-3, here 6 and 3.
        if (pos - 3 >= 0 && tile == t.tiles[pos - 1]
                && tile - 1 == t.tiles[pos - 2]
                && tile - 2 == t.tiles[pos - 3]) {
            t.selectTile(tile);
            t.selectTile(tile - 3);
        }

        // x followed by three copies of x+1 selects x and, unless x is terminal, x-1.
        if (pos + 3 < t.tileCount) {
            if (tile + 1 == t.tiles[pos + 1]
                    && t.tiles[pos + 1] == t.tiles[pos + 2]
                    && t.tiles[pos + 2] == t.tiles[pos + 3]) {
                t.selectTile(tile);
                if (!isTerminalTile(tile)) {
                    t.selectTile(tile - 1);
                }
            }
        }

        // Three copies of x-1 before x select x and, unless x-1 is terminal, x-2.
        if (pos - 3 >= 0 && tile - 1 == t.tiles[pos - 1]
                && t.tiles[pos - 1] == t.tiles[pos - 2]
                && t.tiles[pos - 2] == t.tiles[pos - 3]) {
            t.selectTile(tile);
            if (!isTerminalTile(t.tiles[pos - 1])) {
                t.selectTile(tile - 2);
            }
        }

        // x followed by three copies of x+2 selects the value between them, x+1.
        if (pos + 3 < t.tileCount) {
            if (tile + 2 == t.tiles[pos + 1]
                    && t.tiles[pos + 1] == t.tiles[pos + 2]
                    && t.tiles[pos + 2] == t.tiles[pos + 3]) {
                t.selectTile(tile + 1);
            }
        }

        // Mirror of the test above: three copies of x-2 before x select x-1.
        if (pos - 3 >= 0 && tile - 2 == t.tiles[pos - 1]
                && t.tiles[pos - 1] == t.tiles[pos - 2]
                && t.tiles[pos - 2] == t.tiles[pos - 3]) {
            t.selectTile(tile - 1);
        }

        // Seven values climbing to x, as in 1 through 7 at the 7, select x, x-3 and x-6, here 7, 4
        // and 1.
        if (pos - 6 >= 0 && tile - 1 == t.tiles[pos - 1]
                && tile - 2 == t.tiles[pos - 2]
                && tile - 3 == t.tiles[pos - 3]
                && tile - 4 == t.tiles[pos - 4]
                && tile - 5 == t.tiles[pos - 5]
                && tile - 6 == t.tiles[pos - 6]) {
            t.selectTile(tile);
            t.selectTile(tile - 3);
            t.selectTile(tile - 6);
        }

        // Same x, x+1, x+1, x+1 shape, now selecting x-1 unless x is terminal, x, and x+2 unless
        // x+1 is terminal.
        if (pos + 3 < t.tileCount) {
            if (tile + 1 == t.tiles[pos + 1]
                    && t.tiles[pos + 1] == t.tiles[pos + 2]
                    && t.tiles[pos + 2] == t.tiles[pos + 3]) {
                if (!isTerminalTile(tile)) {
                    t.selectTile(tile - 1);
                }
                t.selectTile(tile);
                if (!isTerminalTile(tile + 1)) {
                    t.selectTile(tile + 2);
                }
            }
        }

        // Same shape of three x-1 before x; selects x-2 unless x-1 is terminal, x, and x+1 unless
        // x is terminal.
        if (pos - 3 >= 0 && tile - 1 == t.tiles[pos - 1]
                && t.tiles[pos - 1] == t.tiles[pos - 2]
                && t.tiles[pos - 2] == t.tiles[pos - 3]) {
            if (!isTerminalTile(t.tiles[pos - 1])) {
                t.selectTile(tile - 2);
            }
            t.selectTile(tile);
            if (!isTerminalTile(tile)) {
                t.selectTile(tile + 1);
            }
        }

        // x-3 through x climbing to pos with three copies of x+1 after it select x-4 unless x-3 is
        // terminal, then x-3, x-1, x and x+2.
        if (pos - 3 >= 0 && tile - 1 == t.tiles[pos - 1]
                && tile - 2 == t.tiles[pos - 2]
                && tile - 3 == t.tiles[pos - 3]) {
            if (pos + 3 < t.tileCount
                    && tile + 1 == t.tiles[pos + 1]
                    && tile + 1 == t.tiles[pos + 2]
                    && tile + 1 == t.tiles[pos + 3]) {
                if (!isTerminalTile(tile - 3)) {
                    t.selectTile(tile - 4);
                }
                t.selectTile(tile - 3);
                t.selectTile(tile - 1);
                t.selectTile(tile);
                t.selectTile(tile + 2);
            }
        }

        // Three climbing values at pos-6 to pos-4, three equal at pos-3 to pos-1 and three equal
        // after pos select values relative to the tile itself rather than to those groups: x-5
        // unless the first is terminal, x-2 to x+1, and x+2 unless pos+1 holds a terminal.
        if (pos - 6 >= 0
                && t.tiles[pos - 6] + 1 == t.tiles[pos - 5]
                && t.tiles[pos - 5] + 1 == t.tiles[pos - 4]
                && t.tiles[pos - 3] == t.tiles[pos - 2]
                && t.tiles[pos - 2] == t.tiles[pos - 1]) {
            if (pos + 3 < t.tileCount
                    && t.tiles[pos + 1] == t.tiles[pos + 2]
                    && t.tiles[pos + 2] == t.tiles[pos + 3]) {
                if (!isTerminalTile(t.tiles[pos - 6])) {
                    t.selectTile(tile - 5);
                }
                t.selectTile(tile - 2);
                t.selectTile(tile - 1);
                t.selectTile(tile);
                t.selectTile(tile + 1);
                if (!isTerminalTile(t.tiles[pos + 1])) {
                    t.selectTile(tile + 2);
                }
            }
        }
    }

    /**
     * True only for 0, 8, 10, 18, 20 and 28; callers use it to stop a selection from stepping one
     * value past these.
     */
    boolean isTerminalTile(int tile) {
        if (tile == 0 || tile == 10 || tile == 20
                || tile == 8 || tile == 18 || tile == 28) {
            return true;
        }
        return false;
    }

    /**
     * Counts how many of the 13 target values in yaochu appear among the first 13 tiles. All 13
     * present selects each of them; 12 present with one appearing twice selects the missing one.
     * hasThirteenOrphans is set to the result and later read by evaluateYaku for flag 31.
     */
    public boolean checkThirteenOrphans(Tableau t) {
        int[] seen = new int[14];
        // Only slots 0 to 12 are ever compared, so the second 36 is not read.
        int[] yaochu = new int[]{0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36, 36};
        t.hasThirteenOrphans = false;

        for (int k = 0; k < 14; k++) {
            seen[k] = 0;
        }

        // Each tile counts toward the first slot of yaochu holding its value. The bounds cover the
        // first 13 tiles and slots 0..12, never past tileCount, for a 13- or 14-tile hand alike.
        for (int k = 0; k < t.tileCount && k < 13; k++) {
            for (int j = 0; j < t.tileCount && j < 13; j++) {
                if (t.tiles[k] == yaochu[j]) {
                    seen[j]++;
                    break;
                }
            }
        }

        // A slot counts once however many copies matched it.
        int distinct = 0;
        for (int j = 0; j < t.tileCount && j < 13; j++) {
            if (seen[j] >= 1) {
                distinct++;
            }
        }

        if (distinct == 13) {
            for (int k = 0; k < 13; k++) {
                t.selectTile(yaochu[k]);
            }
            t.hasThirteenOrphans = true;
            return t.hasThirteenOrphans;
        } else if (distinct == 12) {
            // Twelve slots matched: once a slot holds two copies, the value of the first empty
            // slot is selected; a hand with 0 twice and no 31 selects 31. Without a doubled slot
            // the method returns false.
            for (int k = 0; k < t.tileCount && k < 13; k++) {
                if (seen[k] == 2) {
                    for (int j = 0; j < t.tileCount && j < 13; j++) {
                        if (seen[j] == 0) {
                            t.selectTile(yaochu[j]);
                            t.hasThirteenOrphans = true;
                            return t.hasThirteenOrphans;
                        }
                    }
                    return false;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Pairs adjacent equal tiles and marks them in visited; exactly six distinct pair values
     * select the loose tiles among the first 13 and set hasSevenPairs. visited is cleared first
     * for every tile, discarding marks left by the extractors in analyzeSplit.
     */
    public boolean checkSevenPairs(Tableau t) {
        t.hasSevenPairs = false;
        for (int k = 0; k < t.tileCount; k++) {
            t.visited[k] = false;
        }

        int duplicates = 0;
        int[] dups = new int[7];

        // Greedy pairing of neighbours in sorted order among the first 13 tiles, never past
        // tileCount: i stops at 11, so at most six pairs are found and dups never overflows.
        for (int i = 0; i < t.tileCount - 1 && i < 12; i++) {
            if (!t.visited[i] && !t.visited[i + 1]
                    && t.tiles[i] == t.tiles[i + 1]) {
                dups[duplicates] = t.tiles[i];
                t.visited[i] = true;
                t.visited[i + 1] = true;
                duplicates++;
            }
        }

        // Rejects a hand where two consecutive recorded pairs share a value: 3,3,3,3 records 3
        // twice and resets duplicates to 0. Unused slots stay 0 and can also trigger the reset,
        // which matters only for the six-pair test below.
        for (int k = 0; k < 5; k++) {
            if (dups[k] == dups[k + 1]) {
                duplicates = 0;
                break;
            }
        }

        // Six distinct pairs: the tiles outside them among the first 13 are selected; a 14th is
        // the tile just drawn, not a wait.
        if (duplicates == 6) {
            for (int k = 0; k < t.tileCount && k < 13; k++) {
                if (!t.visited[k]) {
                    t.selectTile(t.tiles[k]);
                }
            }
            t.hasSevenPairs = true;
        }

        // evaluateYaku reads the same field for flag 15.
        return t.hasSevenPairs;
    }

    /**
     * Splits the hand into groups with the three extractors in an order set by mode and returns
     * the group count. With 1,1,1,2,3, mode 0 takes the run 1,2,3 and leaves 1,1 with no triplet,
     * while mode 1 takes the triplet 1,1,1 and leaves 2,3 with no run. Each extractor is called
     * with clearVisited false, so later ones skip tiles earlier ones marked.
     */
    public int analyzeSplit(Tableau t, int count, int mode) {
        t.groupCount = 0;

        if (mode == 0) {
            t.resetGroups();
            extractSequences(t, t.tiles, count, false);
            extractQuads(t, t.tiles, count, false);
            extractTriplets(t, t.tiles, count, false);
        } else {
            t.resetGroups();
            // Mode 1 puts back the selectedCount saved after pass 0 when one was saved.
            if (prevCount != 0) {
                t.selectedCount = prevCount;
            }
            extractQuads(t, t.tiles, count, false);
            extractTriplets(t, t.tiles, count, false);
            extractSequences(t, t.tiles, count, false);
        }

        // Group total: sequenceCount, quadCount and tripletCount count the groups, as set by
        // the extractors above; kongCount, pungCount and chowCount add the melds.
        t.groupCount = t.kongCount + t.pungCount + t.chowCount
                + t.sequenceCount + t.tripletCount + t.quadCount;

        return t.groupCount;
    }

    /**
     * Records runs v, v+1, v+2 in sequences and counts them in sequenceCount. Values of 30 or
     * more never start a run. recorded has 14 entries, so count must not exceed 14, and
     * clearVisited clears only the first 14 visited entries.
     */
    public void extractSequences(Tableau t, int[] tiles, int count, boolean clearVisited) {
        t.sequenceCount = 0;
        int[] recorded = new int[14];

        if (clearVisited) {
            for (int k = 0; k < 14; k++) {
                t.visited[k] = false;
            }
        }

        // For each unmarked start value v below 30, the first unmarked v+1 anywhere in the hand
        // and then the first unmarked v+2 are claimed and the run recorded; with 1,2,2,3 the start
        // 1 takes index 1 and index 3, leaving the second 2.
        for (int i = 0; i < count; i++) {
            boolean looping = false;
            if (t.visited[i] || tiles[i] >= 30 || recorded[i] == 1) {
                continue;
            }

            int v = tiles[i];

            boolean veryBigRun = false;
            // A start is skipped when it equals the next tile, the next four climb by one and the
            // tile five places on is not v+5; recorded then stops both copies being tried as
            // starts, so 2,2,3,4,5,9 starts no run at either 2.
            if (i + 5 < count
                    && v + 5 != tiles[i + 5]
                    && v == tiles[i + 1]
                    && tiles[i + 1] + 1 == tiles[i + 2]
                    && tiles[i + 2] + 1 == tiles[i + 3]
                    && tiles[i + 3] + 1 == tiles[i + 4]) {
                recorded[i] = 1;
                recorded[i + 1] = 1;
                veryBigRun = true;
            }
            if (veryBigRun) {
                continue;
            }

            for (int a = 0; a < count; a++) {
                if (!t.visited[a] && tiles[a] == v + 1) {
                    for (int b = 0; b < count; b++) {
                        if (!t.visited[b] && tiles[b] == v + 2) {
                            t.visited[i] = true;
                            t.visited[a] = true;
                            t.visited[b] = true;
                            t.sequences[t.sequenceCount][0] = tiles[i];
                            t.sequences[t.sequenceCount][1] = tiles[a];
                            t.sequences[t.sequenceCount][2] = tiles[b];
                            t.sequenceCount++;
                            looping = true;
                        }
                        if (looping) {
                            break;
                        }
                    }
                }
                if (looping) {
                    break;
                }
            }
        }
    }

    /**
     * Takes the first two unvisited tiles whether or not they match. pairCount only advances when
     * two are found, and it is not reset here.
     */
    void extractPairs(Tableau t, int count, boolean clearVisited) {
        if (clearVisited) {
            for (int k = 0; k < 14; k++) {
                t.visited[k] = false;
            }
        }

        // part runs across the whole scan, so the two tiles need not be adjacent; if only one
        // unmarked tile remains it is written but pairCount stays.
        int part = 0;
        for (int i = 0; i < count; i++) {
            if (!t.visited[i]) {
                t.pairs[t.pairCount][part++] = t.tiles[i];
                if (part == 2) {
                    t.pairCount++;
                    return;
                }
            }
        }
    }

    /**
     * Records at most one quad from a -2 entry and at most one four-of-a-kind per call; quadCount
     * is not reset here, so it keeps counting across calls.
     */
    void extractQuads(Tableau t, int[] tiles, int count, boolean clearVisited) {
        if (clearVisited) {
            for (int k = 0; k < 14; k++) {
                t.visited[k] = false;
            }
        }

        // set marked by a -2 entry
        for (int k = 0; k < count; k++) {
            // Marks the -2 entry and the next two visited and records the quad as four copies of
            // -2; k+2 must stay inside visited.
            if (!t.visited[k] && tiles[k] == -2) {
                t.visited[k] = true;
                t.visited[k + 1] = true;
                t.visited[k + 2] = true;

                for (int m = 0; m < 4; m++) {
                    t.quads[t.quadCount][m] = tiles[k];
                }
                t.quadCount++;
                break;
            }
        }

        // four equal tiles in a row
        for (int k = 0; k < count; k++) {
            if (t.visited[k]) {
                continue;
            }
            // The scan ends at the first unmarked position without three tiles after it.
            if (k + 3 >= count) {
                return;
            }
            // Only the two ends are compared, which means four equal values when the tiles are in
            // ascending order.
            if (tiles[k] == tiles[k + 3]) {
                for (int m = k; m < k + 4; m++) {
                    t.visited[m] = true;
                }
                for (int m = 0; m < 4; m++) {
                    t.quads[t.quadCount][m] = tiles[k];
                }
                t.quadCount++;
                return;
            }
        }
    }

    /**
     * Resets tripletCount, then records each triplet found in triplets[tripletCount].
     */
    void extractTriplets(Tableau t, int[] tiles, int count, boolean clearVisited) {
        if (clearVisited) {
            for (int k = 0; k < 14; k++) {
                t.visited[k] = false;
            }
        }

        t.tripletCount = 0;
        int j = 0;

        for (int i = 0; i < count; i++) {
            boolean found = false;
            if (t.visited[i]) {
                continue;
            }

            int v = tiles[i];

            // Each unmarked tile looks only forward for two more unmarked copies, so a triplet is
            // found at its first member; 5,5,5,5 yields one triplet and leaves the last 5
            // unmarked.
            for (int a = i + 1; a < count; a++) {
                if (!t.visited[a] && tiles[a] == v) {
                    for (int b = a + 1; b < count; b++) {
                        if (!t.visited[b] && tiles[b] == v) {
                            t.visited[i] = true;
                            t.visited[a] = true;
                            t.visited[b] = true;
                            found = true;
                            t.triplets[t.tripletCount][0] = v;
                            t.triplets[t.tripletCount][1] = v;
                            t.triplets[t.tripletCount][2] = v;
                            t.tripletCount++;
                        }
                        if (found) {
                            break;
                        }
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }

    /**
     * Hands out deck entries in order from drawIndex and returns -1 once drawIndex reaches 135, so
     * deck[135] is not handed out.
     */
    public static int drawFromDeck() {
        if (drawIndex >= 135) {
            return -1;
        }
        return deck[drawIndex++];
    }

    /**
     * Searches selectedTiles for tile; a hit sets dirtyFlags[4], which winType checks before every
     * other flag.
     */
    public boolean containsTile(Tableau t, int tile) {
        for (int k = 0; k < t.selectedCount; k++) {
            if (t.selectedTiles[k] == tile) {
                t.dirtyFlags[4] = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets flags from the hand in t.tiles and the tiles in t.usedTiles after merging pending tiles
     * and sorting both arrays. Every flag starts at -1 and each check writes 1 where it applies.
     * Most checks call an extractor with clearVisited true so it starts from no marks, while a few
     * pass false to build on the extraction just before. Several checks read 14 entries of t.tiles
     * directly whatever tileCount is.
     */
    void evaluateYaku(Tableau t) {
        // Sorting comes first because the extractors and neighbour tests below compare values by
        // position.
        t.mergePending();
        drawing.RandomUtil.sort(t.tiles, t.tileCount);
        drawing.RandomUtil.sort(t.usedTiles, t.usedCount);

        for (int k = 0; k < 41; k++) {
            flags[k] = -1;
        }

        // Flag 0 when no tiles are pending.
        if (t.pendingCount == 0) {
            flags[0] = 1;
        }

        // Flag 1 needs four runs in the hand and no pending tiles.
        extractSequences(t, t.tiles, t.tileCount, true);
        if (t.sequenceCount == 4 && t.pendingCount <= 0) {
            flags[1] = 1;
        }

        // no tile with value 0, 8, 10, 18, 20 or 28
        int k;
        for (k = 0; k < 14; k++) {
            if (t.tiles[k] == 0 || t.tiles[k] == 8
                    || t.tiles[k] == 10 || t.tiles[k] == 18
                    || t.tiles[k] == 20 || t.tiles[k] == 28) {
                flags[2] = -2;
                break;
            }
        }
        // -2 marks a hit, so only an untouched -1 turns into 1.
        if (flags[2] == -1) {
            flags[2] = 1;
        }

        // Runs in usedTiles; k counts matching start values and is not reset per run, so one pair
        // of runs with the same start already reaches 2: starts 3,3 give k = 1 at the first and 2
        // at the second.
        extractSequences(t, t.usedTiles, t.usedCount, true);
        if (t.sequenceCount >= 2) {
            int[] keys = new int[4];
            k = 0;

            for (int i = 0; i < t.sequenceCount; i++) {
                keys[i] = t.sequences[i][0];
            }

            for (int i = 0; i < t.sequenceCount; i++) {
                int key = keys[i];
                for (int j = 0; j < t.sequenceCount; j++) {
                    if (j != i && key == keys[j]) {
                        k++;
                    }
                }
                if (k >= 2) {
                    flags[3] = 1;
                    break;
                }
            }
        }

        if (t.afterKong) {
            flags[5] = 1;
        }

        // Flag 7 needs winOnDraw and a capturedCount of exactly 17.
        if (t.winOnDraw && t.capturedCount == 17) {
            flags[7] = 1;
        }

        // Runs are taken first and triplets come from what they leave, sharing visited;
        // extractPairs then takes the first two unmarked entries of t.tiles using those same
        // marks.
        extractSequences(t, t.usedTiles, t.usedCount, true);
        extractTriplets(t, t.usedTiles, t.usedCount, false);
        extractPairs(t, t.tileCount, false);

        // outer counts runs starting on a value ending in 0 or 6 and triplets of values ending in
        // 0 or 8; runs from 0 and 16 with triplets of 8 and 28 give 4. With four and a pair
        // recorded, a pair value not ending in 0 or 8 sets flag 9, otherwise flag 19.
        if (t.sequenceCount + t.tripletCount >= 3) {
            int outer = 0;

            for (int i = 0; i < t.sequenceCount; i++) {
                int mod = t.sequences[i][0] % 10;
                if (mod == 0 || mod == 6) {
                    outer++;
                }
            }

            for (int i = 0; i < t.tripletCount; i++) {
                int mod = t.triplets[i][0] % 10;
                if (mod == 0 || mod == 8) {
                    outer++;
                }
            }

            if (outer == 4 && t.pairCount > 0) {
                if (t.pairs[0][0] % 10 != 0 && t.pairs[0][0] % 10 != 8) {
                    flags[9] = 1;
                } else {
                    flags[19] = 1;
                }
            }
        }

        extractSequences(t, t.usedTiles, t.usedCount, true);
        if (t.sequenceCount >= 3) {
            int[] modKeys = new int[4];
            k = 0;

            for (int i = 0; i < t.sequenceCount; i++) {
                modKeys[i] = t.sequences[i][0] % 10;
            }

            // Looks for the same run shifted by 10 and by 20 from one start. Starts 2,12,22 give
            // k = 1 (from 12) and k = 3 (from 22) at i = 0; two pairs such as 1,11 and 5,15 do not.
            for (int i = 0; i < t.sequenceCount; i++) {
                int mk = modKeys[i];
                k = 0;
                for (int j = 0; j < t.sequenceCount; j++) {
                    if (j != i && mk == modKeys[j]) {
                        if (t.sequences[j][0] == t.sequences[i][0] + 10) {
                            k |= 1;
                        }
                        if (t.sequences[j][0] == t.sequences[i][0] + 20) {
                            k |= 2;
                        }
                    }
                }
                if (k == 3) {
                    flags[10] = 1;
                    break;
                }
            }
        }

        extractSequences(t, t.usedTiles, t.usedCount, true);
        boolean[] shapeSeen = new boolean[3];

        if (t.sequenceCount >= 3) {
            int[] keys = new int[4];
            k = 0;

            for (int i = 0; i < t.sequenceCount; i++) {
                keys[i] = t.sequences[i][0];
            }

            // shapeSeen lets each offset count once per start: starts 0,3,6 give k = 1 for +3 and
            // k = 2 for +6, both at i = 0; offsets from different starts do not add up.
            for (int i = 0; i < t.sequenceCount; i++) {
                int key = keys[i];
                k = 0;
                shapeSeen[1] = false;
                shapeSeen[2] = false;
                for (int j = 0; j < t.sequenceCount; j++) {
                    if (j == i) {
                        continue;
                    }
                    if (!shapeSeen[1] && key + 3 == keys[j]) {
                        k++;
                        shapeSeen[1] = true;
                    }
                    if (!shapeSeen[2] && key + 6 == keys[j]) {
                        k++;
                        shapeSeen[2] = true;
                    }
                }
                if (k >= 2) {
                    flags[11] = 1;
                    break;
                }
            }
        }

        // triplet checks
        k = 0;
        int m = 0;
        // Four triplets in the hand set flag 12; in usedTiles three set flag 13 and four set flag
        // 29.
        extractTriplets(t, t.tiles, t.tileCount, true);
        if (t.tripletCount == 4) {
            flags[12] = 1;
        }
        extractTriplets(t, t.usedTiles, t.usedCount, true);
        if (t.tripletCount == 3) {
            flags[13] = 1;
        }
        if (t.tripletCount == 4) {
            flags[29] = 1;
        }
        // Exactly three declared kongs set flag 14 and exactly four set flag 30.
        if (t.declaredKongs == 3) {
            flags[14] = 1;
        }
        if (t.declaredKongs == 4) {
            flags[30] = 1;
        }
        if (t.hasSevenPairs) {
            flags[15] = 1;
        }

        // pure suit checks
        boolean pureCircles = true;
        // Only the first eleven entries are checked against each range; flag 18 then needs entries
        // 12 and 13 to be an equal pair of 30 or more.
        for (int i = 0; i < 11; i++) {
            if (t.tiles[i] > 8) {
                pureCircles = false;
                break;
            }
        }
        boolean pureBamboo = true;
        for (int i = 0; i < 11; i++) {
            if (t.tiles[i] < 10 || t.tiles[i] > 18) {
                pureBamboo = false;
                break;
            }
        }
        boolean pureCharacters = true;
        for (int i = 0; i < 11; i++) {
            if (t.tiles[i] < 20 || t.tiles[i] > 28) {
                pureCharacters = false;
                break;
            }
        }

        if (pureCircles || pureBamboo || pureCharacters) {
            if (t.tiles[12] == t.tiles[13] && t.tiles[12] >= 30) {
                flags[18] = 1;
            }
        }

        // Triplets from usedTiles again; k is not reset per triplet and counts each pair of
        // same-ending values 10 apart, so 5, 15, 25 gives 1 at the 5 and 2 at the 15, setting flag
        // 20.
        extractTriplets(t, t.usedTiles, t.usedCount, true);
        if (t.tripletCount >= 3) {
            int[] modKeys = new int[4];
            k = 0;

            modKeys[0] = t.triplets[0][0] % 10;
            modKeys[1] = t.triplets[1][0] % 10;
            modKeys[2] = t.triplets[2][0] % 10;
            if (t.tripletCount == 4) {
                modKeys[3] = t.triplets[3][0] % 10;
            }

            for (int i = 0; i < t.tripletCount; i++) {
                int mk = modKeys[i];
                for (int j = 0; j < t.tripletCount; j++) {
                    if (j != i && mk == modKeys[j]) {
                        if (t.triplets[j][0] == t.triplets[i][0] + 10) {
                            k++;
                        }
                    }
                }
                if (k >= 2) {
                    flags[20] = 1;
                    break;
                }
            }
        }

        // dragonSeen records which of 34, 35 and 36 form triplets in usedTiles; three set flag 24,
        // and two set flag 21 when GameCanvas.countTile, asked about the first missing value with
        // argument 2, returns anything but -1.
        boolean[] dragonSeen = new boolean[3];
        int[] dragons = new int[]{34, 35, 36};
        for (k = 0; k < 3; k++) {
            dragonSeen[k] = false;
        }

        if (t.tripletCount >= 2) {
            int[] tripSeq = new int[4];
            k = 0;

            for (int i = 0; i < t.tripletCount; i++) {
                tripSeq[i] = t.triplets[i][0];
            }

            for (int i = 0; i < t.tripletCount; i++) {
                if (tripSeq[i] == 34) {
                    dragonSeen[0] = true;
                    k++;
                }
                if (tripSeq[i] == 35) {
                    dragonSeen[1] = true;
                    k++;
                }
                if (tripSeq[i] == 36) {
                    dragonSeen[2] = true;
                    k++;
                }
            }

            if (k == 3) {
                flags[24] = 1;
            }

            if (k == 2) {
                int missing = 0;
                for (int i = 0; i < 3; i++) {
                    if (!dragonSeen[i]) {
                        missing = GameCanvas.countTile(t.tiles, t.tileCount, dragons[i], 2);
                        break;
                    }
                }
                if (missing != -1) {
                    flags[21] = 1;
                }
            }
        }

        // pairCount is not reset, so pairs[0] read below keeps the pair from the earlier call
        // whenever that call completed one.
        extractPairs(t, t.tileCount, false);
        k = 0;
        m = 0;

        // With four triplets, k counts those below 30 ending in 0 or 8 and m those of 30 or more
        // ending otherwise. Four of the first kind with a pair ending in 0 or 8 set flag 28. A mix
        // totalling four sets flag 22 when the pair ends in 0 or 8, or when k is at least 2 and
        // the pair is 30 or more: triplets 0, 18, 34, 35 with a pair of 28 give k = 2, m = 2 and
        // flag 22.
        if (t.tripletCount == 4) {
            for (int i = 0; i < t.tripletCount; i++) {
                if (t.triplets[i][0] % 10 != 0 && t.triplets[i][0] % 10 != 8) {
                    if (t.triplets[i][0] >= 30) {
                        m++;
                    }
                } else {
                    if (t.triplets[i][0] < 30) {
                        k++;
                    }
                }
            }

            if (k >= 1) {
                if (k == 4) {
                    if (t.pairs[0][0] % 10 == 0 || t.pairs[0][0] % 10 == 8) {
                        flags[28] = 1;
                    }
                } else if (k + m == 4) {
                    if (t.pairs[0][0] % 10 != 0 && t.pairs[0][0] % 10 != 8) {
                        if (k >= 2 && t.pairs[0][0] >= 30) {
                            flags[22] = 1;
                        }
                    } else {
                        flags[22] = 1;
                    }
                }
            }
        }

        // Same three ranges over all 14 entries: flag 23 for any of them, and flag 32 when exactly
        // two triplets are the two end values of that range in order, such as 10 and 18.
        boolean pureCircles2 = true;
        for (k = 0; k < 14; k++) {
            if (t.tiles[k] > 8) {
                pureCircles2 = false;
                break;
            }
        }
        boolean pureBamboo2 = true;
        for (k = 0; k < 14; k++) {
            if (t.tiles[k] < 10 || t.tiles[k] > 18) {
                pureBamboo2 = false;
                break;
            }
        }
        boolean pureCharacters2 = true;
        for (k = 0; k < 14; k++) {
            if (t.tiles[k] < 20 || t.tiles[k] > 28) {
                pureCharacters2 = false;
                break;
            }
        }

        if (pureCircles2 || pureBamboo2 || pureCharacters2) {
            flags[23] = 1;

            if (t.tripletCount == 2) {
                int[] singleTiles = new int[2];

                for (int i = 0; i < t.tripletCount; i++) {
                    singleTiles[i] = t.triplets[i][0];
                }

                if (pureCircles2 && singleTiles[0] == 0 && singleTiles[1] == 8) {
                    flags[32] = 1;
                }
                if (pureBamboo2 && singleTiles[0] == 10 && singleTiles[1] == 18) {
                    flags[32] = 1;
                }
                if (pureCharacters2 && singleTiles[0] == 20 && singleTiles[1] == 28) {
                    flags[32] = 1;
                }
            }
        }

        // Triplets of 30 to 33: three set flag 26, four set flag 25.
        if (t.tripletCount >= 3) {
            k = 0;
            for (int i = 0; i < t.tripletCount; i++) {
                if (t.triplets[i][0] >= 30 && t.triplets[i][0] <= 33) {
                    k++;
                }
            }
            if (k == 3) {
                flags[26] = 1;
            }
            if (k == 4) {
                flags[25] = 1;
            }
        }

        // Flag 27 when all 14 entries are 30 or more.
        k = 0;
        for (int i = 0; i < 14; i++) {
            if (t.tiles[i] >= 30) {
                k++;
            }
        }
        if (k == 14) {
            flags[27] = 1;
        }

        if (t.hasThirteenOrphans) {
            flags[31] = 1;
        }

        // runs of three equal tiles for 34, 35 and 36
        k = 0;
        // Each later search starts at pos, the last index of the previous run found, so a 35 or 36
        // run counts only at or after it. flags[37] stores the count itself, but drawScore adds
        // its points once whatever the count.
        int pos = 0;

        for (int i = 0; i < 14; i++) {
            if (t.tiles[i] == 34) {
                if (i + 2 < t.tileCount && t.tiles[i + 1] == 34 && t.tiles[i + 2] == 34) {
                    k++;
                    pos = i + 2;
                }
            }
        }
        for (int i = pos; i < t.tileCount; i++) {
            if (t.tiles[i] == 35) {
                if (i + 2 < t.tileCount && t.tiles[i + 1] == 35 && t.tiles[i + 2] == 35) {
                    k++;
                    pos = i + 2;
                }
            }
        }
        for (int i = pos; i < t.tileCount; i++) {
            if (t.tiles[i] == 36) {
                if (i + 2 < t.tileCount && t.tiles[i + 1] == 36 && t.tiles[i + 2] == 36) {
                    k++;
                    pos = i + 2;
                }
            }
        }
        flags[37] = k;

        // Flags 38 and 39 come straight from Tableau state; flag 40 is not set here.
        if (t.isLocked) {
            flags[38] = 1;
        }
        if (t.winOnDraw) {
            flags[39] = 1;
        }
    }

    /**
     * Lists each earned flag with its name and points from Constants, 12 pixels apart from y = 2,
     * flags 38 to 40 first and then 0 to 37. The total goes to score as total × 500 + 500, so
     * three points give 2000 and none gives 500. The total line is drawn in red at y = 78.
     */
    public void drawScore(Graphics g) {
        int total = 0;
        int col = 0;
        int x = 2;
        boolean anyYaku = false;

        for (int i = 38; i < 41; i++) {
            if (flags[i] >= 1) {
                total += Constants.yakuPoints[i];
                g.drawString(Constants.yakuNames[i] + " "
                        + String.valueOf(Constants.yakuPoints[i]) + " 台", x,
                        2 + col * 12, 0);
                col++;
                anyYaku = true;
            }
        }

        // col carries over from the first loop; whenever col reaches a multiple of 6 here the list
        // moves to x = 66 and restarts at the top. With two entries from flags 38 to 40, the move
        // comes after four more.
        for (int i = 0; i < 38; i++) {
            if (flags[i] >= 1) {
                total += Constants.yakuPoints[i];
                g.drawString(Constants.yakuNames[i] + " "
                        + String.valueOf(Constants.yakuPoints[i]) + " 台", x,
                        2 + col * 12, 0);
                col++;
                anyYaku = true;

                if (col % 6 == 0) {
                    x = 66;
                    col = 0;
                }
            }
        }

        // With no earned flag, a single line shows entry 40's name with 1 point, while total stays
        // 0.
        if (!anyYaku) {
            g.drawString(Constants.yakuNames[40] + " " + "1 台", x, 2, 0);
        }

        score = total * 500 + 500;
        g.setColor(255, 0, 0);
        g.drawString("共 " + String.valueOf(total) + " 台 "
                + " +" + String.valueOf(score), 2, 78, 0);
    }

    /**
     * Phase 0 returns the index to discard, phase 1 the code from winType, any other phase 0.
     */
    public int decideAction(Tableau t, int phase) {
        for (int k = 0; k < 50; k++) {
            // delay spin
        }

        if (phase == 0) {
            return pickDiscard(t);
        }
        if (phase == 1) {
            return winType(t);
        }

        return 0;
    }

    /**
     * Priority is dirtyFlags 4, 2, 1, 3, then 0, not index order. With flag 0, every value in each
     * of the first sequenceCount rows of slotValues must appear in tiles. Any missing value gives 0;
     * all present gives -1.
     */
    public int winType(Tableau t) {
        if (t.dirtyFlags[4]) {
            return 4;
        }
        if (t.dirtyFlags[2]) {
            return 2;
        }
        if (t.dirtyFlags[1]) {
            return 1;
        }
        if (t.dirtyFlags[3]) {
            return 3;
        }
        if (t.dirtyFlags[0]) {
            // For example, a row {3,4,5} checked against a hand with no 5 returns 0.
            for (int i = 0; i < t.sequenceCount; i++) {
                boolean[] found = new boolean[3];

                for (int j = 0; j < t.tileCount; j++) {
                    for (int k = 0; k < 3; k++) {
                        if (t.tiles[j] == t.slotValues[i][k]) {
                            found[k] = true;
                            break;
                        }
                    }
                }

                for (int m = 0; m < 3; m++) {
                    if (!found[m]) {
                        return 0;
                    }
                }
            }
            return -1;
        }

        return -1;
    }

    /**
     * Builds a random hand of groups, takes its tiles out of pool, puts them at the front of deck
     * and t.tiles, refills deck from the rest of pool, fills players[0] from the next 13 deck
     * entries, then rewinds drawIndex to 0.
     */
    public void dealHand(Tableau t) {
        int n = 0;
        int[] hand = new int[28];
        // Groups of two or three tiles are added until at least handSize tiles exist, so n ends at
        // most two above handSize.
        int handSize = drawing.RandomUtil.nextIntBetween(5, 10);

        do {
            int kind = drawing.RandomUtil.nextInt(3);
            switch (kind) {
                case 0: {
                    int val;
                    do {
                        // Rejecting values ending above 6 keeps val+2 within the same tens: 27 is
                        // redrawn, while 26 gives 26, 27, 28.
                        val = drawing.RandomUtil.nextIntBetween(0, 30);
                    } while (val % 10 > 6);

                    // A coin toss picks a full run or just its first two values.
                    if (drawing.RandomUtil.nextInt(2) == 0) {
                        hand[n++] = val;
                        hand[n++] = val + 1;
                        hand[n++] = val + 2;
                    } else {
                        hand[n++] = val;
                        hand[n++] = val + 1;
                    }
                    break;
                }
                case 1: {
                    int val = drawing.RandomUtil.nextIntBetween(0, 37);
                    hand[n++] = val;
                    hand[n++] = val;
                    break;
                }
                case 2: {
                    int val = drawing.RandomUtil.nextIntBetween(0, 37);
                    hand[n++] = val;
                    hand[n++] = val;
                    hand[n++] = val;
                    break;
                }
            }
        } while (n < handSize);

        int kept = 0;
        // At most 13 dealt values are kept.
        if (n >= 13) {
            n = 13;
        }

        // Each value takes the first remaining copy in pool, marked -1 so it cannot be taken
        // twice; a value with no copy left is dropped, so kept can be less than n.
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 136; j++) {
                if (hand[i] == pool[j]) {
                    hand[kept++] = pool[j];
                    pool[j] = -1;
                    break;
                }
            }
        }

        for (int i = 0; i < kept; i++) {
            t.tiles[i] = hand[i];
            deck[i] = hand[i];
        }

        // The untaken pool entries follow the dealt ones in pool order; with a full pool this
        // refills all 136 deck slots.
        int di = kept;
        for (int i = 0; i < 136; i++) {
            if (pool[i] != -1) {
                deck[di++] = pool[i];
            }
        }

        // Positions from kept to 12 of t.tiles are filled from the deck entries right after the
        // dealt ones.
        for (int i = kept; i < 13; i++) {
            t.tiles[i] = deck[i];
        }

        // The next 13 deck entries, 13 to 25, go to players[0]; drawIndex is then rewound so
        // drawFromDeck starts again from deck[0].
        drawIndex = 13;
        for (int i = 0; i < 13; i++) {
            GameCanvas.players[0].tiles[i] = deck[drawIndex++];
        }

        drawIndex = 0;
    }

    /**
     * Scores each tile and returns the index chosen to discard. Values get penalties or bonuses
     * from their neighbours, and the pick is the last index holding the score found in scores[0]
     * after RandomUtil.sort, possibly nudged one place right when players[0] has selected that
     * value.
     */
    public int pickDiscard(Tableau t) {
        int best = 0;
        int[] scores = new int[14];

        for (int i = 0; i < 14; i++) {
            scores[i] = 0;
        }

        // While GameCanvas.roundFinished is false at level 0, or when this Tableau is locked, the
        // last index is returned without scoring.
        if (!GameCanvas.roundFinished && t.level == 0) {
            return t.tileCount - 1;
        }
        if (t.isLocked) {
            return t.tileCount - 1;
        }

        // Values of 30 or more lose 2 when GameCanvas.countTile, asked about that value with
        // argument 2, returns -1.
        for (int i = t.tileCount - 1; i >= 0; i--) {
            if (t.tiles[i] >= 30) {
                if (GameCanvas.countTile(t.tiles, t.tileCount, t.tiles[i], 2) == -1) {
                    scores[i] -= 2;
                }
            }
        }

        // Values ending in 0 or 8 lose 1.
        for (int i = 0; i < t.tileCount; i++) {
            if (t.tiles[i] % 10 == 0 || t.tiles[i] % 10 == 8) {
                scores[i]--;
            }
        }

        // Each adjacent equal pair adds 2 to both, or 4 for values of 30 or more; three equal
        // tiles give the middle one two matches, so 2,2,2 scores 2, 4, 2.
        for (int i = 0; i < t.tileCount - 1; i++) {
            if (t.tiles[i] == t.tiles[i + 1]) {
                scores[i] += 2;
                scores[i + 1] += 2;
                if (t.tiles[i] >= 30) {
                    scores[i] += 2;
                    scores[i + 1] += 2;
                }
            }
        }

        // With moveCount 1, adjacent values below 30 one apart add 2 to both and two apart add 1
        // to both.
        if (t.moveCount == 1) {
            for (int i = 0; i < t.tileCount - 1; i++) {
                if (t.tiles[i] < 30) {
                    if (t.tiles[i] + 1 == t.tiles[i + 1]) {
                        scores[i] += 2;
                        scores[i + 1] += 2;
                    } else if (t.tiles[i] + 2 == t.tiles[i + 1]) {
                        scores[i]++;
                        scores[i + 1]++;
                    }
                }
            }

        } else {
            // Otherwise each value x below 30 links once: the first unlinked x+1 adds 1 to both,
            // then the first unlinked x+2 adds 1 to x, 2 to itself and 1 more to that x+1 partner.
            // For 3,4,5 this gives 2, 2, 2.
            boolean[] done = new boolean[t.tileCount];

            for (int i = 0; i < t.tileCount - 1; i++) {
                int neighbor = -1;
                if (t.tiles[i] < 30 && !done[i]) {
                    for (int j = 0; j < t.tileCount; j++) {
                        if (t.tiles[j] < 30 && !done[j]) {
                            if (t.tiles[i] + 1 == t.tiles[j]) {
                                scores[i]++;
                                scores[j]++;
                                done[i] = true;
                                done[j] = true;
                                neighbor = j;
                                break;
                            }
                        }
                    }

                    for (int j = 0; j < t.tileCount; j++) {
                        if (t.tiles[j] < 30 && !done[j]) {
                            if (t.tiles[i] + 2 == t.tiles[j]) {
                                scores[i]++;
                                scores[j] += 2;
                                if (neighbor != -1) {
                                    scores[neighbor]++;
                                }
                                done[i] = true;
                                done[j] = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // copy keeps the scores by position for the lookup after scores is sorted.
        int[] copy = new int[14];
        for (int i = 0; i < t.tileCount; i++) {
            copy[i] = scores[i];
        }

        drawing.RandomUtil.sort(scores, t.tileCount);

        // best is the last index whose score equals scores[0]; scores -1, 2, -1, 0 with -1 first
        // after the sort give best 2.
        for (int i = 0; i < t.tileCount; i++) {
            if (scores[0] == copy[i]) {
                best = i;
            }
        }

        boolean forced = false;

        // When the chosen value is among players[0]'s selected tiles, the pick moves one index
        // right: always for moveCount 4 and up, half the time for 3, clamped to the last index.
        if (t.moveCount >= 3) {
            // Checked only at a nonzero level while players[0] is locked.
            if (t.level != 0 && GameCanvas.players[0].isLocked) {
                for (int i = 0; i < GameCanvas.players[0].selectedCount; i++) {
                    if (GameCanvas.players[0].selectedTiles[i] == t.tiles[best]) {
                        forced = true;
                        break;
                    }
                }
            }

            if (forced) {
                if (t.moveCount == 3 && drawing.RandomUtil.nextInt(2) == 0) {
                    best++;
                    if (best >= t.tileCount) {
                        best--;
                    }
                }
                if (t.moveCount >= 4) {
                    best++;
                    if (best >= t.tileCount) {
                        best--;
                    }
                }
            }
        }

        return best;
    }
}
