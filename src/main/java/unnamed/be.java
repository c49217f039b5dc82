/*
 * Finds the writing direction a string starts or ends with, using Unicode bidirectional classes
 * and explicit embeddings. Both static methods scan the text through a BidiCursor, one forward and
 * one backward, and count LRE, LRO, RLE, RLO and PDF to track embedding depth. They return -1 for
 * left-to-right, 1 for right-to-left, or 0 when no strong character decides. The static
 * initializer builds the directional mark strings and two shared instances once.
 */
package unnamed;

public final class be {
    // Left-to-right mark.
    public static final String b;
    // Right-to-left mark.
    public static final String c;
    /**
     * Two shared instances, one for each value of a.
     */
    public static final be d;
    public static final be e;
    public final boolean a;

    static {
        BidiTrace defaultTrace = BidiConfig.defaultTrace;
        b = Character.toString(8206);
        c = Character.toString(8207);
        d = new be(false);
        e = new be(true);
    }

    public be(boolean a) {
        BidiTrace baseTrace = BidiConfig.baseTrace;
        this.a = a;
    }

    // Direction of the first strong character: -1 left-to-right, 1 right-to-left, 0 none.
    public static int a(String s) {
        BidiCursor bidiCursor = new BidiCursor(s);
        bidiCursor.charIndex = 0;
        int firstEmbeddingLevel = 0;
        int embeddingDirection = 0;
        int embeddingLevel = 0;
        while (true) {
            int index = bidiCursor.charIndex;
            if (index >= bidiCursor.length || firstEmbeddingLevel != 0) {
                break;
            }
            String text = bidiCursor.text;
            // A high surrogate is read as a whole code point, and charIndex moves past all of its
            // chars; any other char advances by one.
            boolean highSurrogate = Character.isHighSurrogate(bidiCursor.lastChar = text.charAt(index));
            int nextIndex = bidiCursor.charIndex;
            byte directionality;
            if (highSurrogate) {
                int codePointAt = Character.codePointAt(text, nextIndex);
                int currentIndex = bidiCursor.charIndex;
                bidiCursor.charIndex = Character.charCount(codePointAt) + currentIndex;
                directionality = Character.getDirectionality(codePointAt);
            } else {
                nextIndex++;
                bidiCursor.charIndex = nextIndex;
                char lastChar = bidiCursor.lastChar;
                // Chars below U+0700 take their class from BidiCursor.directionCache, and all
                // others ask Character.getDirectionality.
                if (lastChar < '\u0700') {
                    directionality = BidiCursor.directionCache[lastChar];
                } else {
                    directionality = Character.getDirectionality(lastChar);
                }
            }
            // Classes are Character constants: 0 left-to-right, 1 and 2 right-to-left, 9 boundary
            // neutral (skipped), 14 and 15 LRE and LRO, 16 and 17 RLE and RLO, 18 PDF. A strong
            // character at depth zero decides the result at once.
            if (directionality != 0) {
                if (directionality != 1 && directionality != 2) {
                    if (directionality == 9) {
                        continue;
                    }
                    switch (directionality) {
                        case 14:
                        case 15:
                            embeddingLevel++;
                            embeddingDirection = -1;
                            continue;
                        case 16:
                        case 17:
                            embeddingLevel++;
                            embeddingDirection = 1;
                            continue;
                        case 18:
                            embeddingLevel--;
                            embeddingDirection = 0;
                            continue;
                        default:
                            break;
                    }
                } else if (embeddingLevel == 0) {
                    return 1;
                }
            } else if (embeddingLevel == 0) {
                return -1;
            }
            // Any other character, or a strong one inside an embedding, records the current depth,
            // and a nonzero depth ends the scan.
            firstEmbeddingLevel = embeddingLevel;
        }
        if (firstEmbeddingLevel != 0) {
            // When the last embedding code seen opened a level, its direction is the answer, so
            // LRE followed by 'a' gives -1.
            if (embeddingDirection != 0) {
                return embeddingDirection;
            }
            // Walk back to find the embedding that encloses the first strong character.
            while (bidiCursor.charIndex > 0) {
                switch (bidiCursor.previousDirectionality()) {
                    case 14:
                    case 15:
                        if (firstEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        break;
                    case 16:
                    case 17:
                        if (firstEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        break;
                    case 18:
                        embeddingLevel++;
                        continue;
                    default:
                        continue;
                }
                embeddingLevel--;
            }
        }
        return 0;
    }

    // Direction of the last strong character: -1 left-to-right, 1 right-to-left, 0 none.
    public static int b(String s) {
        BidiCursor bidiCursor = new BidiCursor(s);
        // Starts at the end and reads backward, so a PDF raises the depth and an opener lowers it.
        bidiCursor.charIndex = bidiCursor.length;
        int embeddingLevel = 0;
        l1: while (true) {
            // Reloaded from embeddingLevel only when the outer loop restarts, which happens only
            // while it is zero, so it ends up holding the depth of the last strong or neutral
            // character inside an embedding.
            int lastNonEmptyLevel = embeddingLevel;
            while (bidiCursor.charIndex > 0) {
                byte direction = bidiCursor.previousDirectionality();
                if (direction != 0) {
                    if (direction != 1 && direction != 2) {
                        if (direction != 9) {
                            switch (direction) {
                                case 14:
                                case 15:
                                    // An opener at the recorded depth gives its direction. For
                                    // 'x', RLE, 'y', PDF the walk sees PDF (depth 1), records
                                    // depth 1 at 'y', then returns 1 at RLE.
                                    if (lastNonEmptyLevel == embeddingLevel) {
                                        return -1;
                                    }
                                    break;
                                case 16:
                                case 17:
                                    if (lastNonEmptyLevel == embeddingLevel) {
                                        return 1;
                                    }
                                    break;
                                case 18:
                                    embeddingLevel++;
                                    continue;
                                default:
                                    if (lastNonEmptyLevel == 0) {
                                        continue l1;
                                    }
                                    continue;
                            }
                            embeddingLevel--;
                        }
                        continue;
                    }
                    if (embeddingLevel != 0) {
                        if (lastNonEmptyLevel == 0) {
                            continue l1;
                        }
                        continue;
                    }
                    // A right-to-left character outside any embedding decides at once, and so does
                    // a left-to-right one below.
                    return 1;
                }
                if (embeddingLevel == 0) {
                    return -1;
                }
                if (lastNonEmptyLevel == 0) {
                    continue l1;
                }
            }
            // Reaching the start without a decision gives 0.
            return 0;
        }
    }
}
