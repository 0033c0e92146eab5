package syntax;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer that splits source text into highlighting tokens.
 */
public final class SyntaxHighlighter extends Scanner {
    private static final int[] lexicalStates = {0, 0};

    private static final char[] charMap = unpackCharMap("");

    private static final int[] actions = buildActionTable();

    private static final int[] rowMap = buildRowMapTable();

    private static final int[] transitions = buildTransitionTable();

    private static final String[] errorMessages =
            {
                    "Unknown internal scanner error", "Error: could not match input",
                    "Error: pushback value was too large"
            };

    private static final int[] attributes = buildAttributeTable();

    private Reader input;

    private int state;

    private int markedPos;

    private int currentPos;

    private int startPos;

    private int endPos;

    private int offset;

    private boolean atEof;

    private int lexicalState = 0;

    private char[] buffer = new char[16384];

    private int pendingHighSurrogate = 0;

    private boolean fillBuffer() throws java.io.IOException {
        int requested;

        if (this.startPos > 0) {
            this.endPos += this.pendingHighSurrogate;
            this.pendingHighSurrogate = 0;
            System.arraycopy(this.buffer, this.startPos, this.buffer, 0, this.endPos - this.startPos);
            this.endPos -= this.startPos;
            this.currentPos -= this.startPos;
            this.markedPos -= this.startPos;
            this.startPos = 0;
        }

        if (this.currentPos >= this.buffer.length - this.pendingHighSurrogate) {
            char[] newBuffer = new char[this.buffer.length * 2];
            System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
            this.buffer = newBuffer;
            this.endPos += this.pendingHighSurrogate;
            this.pendingHighSurrogate = 0;
        }

        requested = this.buffer.length - this.endPos;
        final int read = this.input.read(this.buffer, this.endPos, requested);
        if (read == 0) {
            throw new IOException("Reader returned 0 characters. See JFlex examples for workaround.");
        }
        if (read > 0) {
            this.endPos += read;
            // Hold back a trailing high surrogate so it is read together with its low surrogate.
            if (read == requested && Character.isHighSurrogate(this.buffer[this.endPos - 1])) {
                this.endPos--;
                this.pendingHighSurrogate = 1;
            }
            return false;
        }
        return true;
    }

    private void scanError(int errorCode) {
        String message;
        try {
            message = errorMessages[errorCode];
        } catch (final ArrayIndexOutOfBoundsException e) {
            message = errorMessages[0];
        }
        throw new Error(message);
    }

    private static int unpackActionRuns(String packed, int p, int[] target) {
        int i = 0;
        int j = p;
        final int l = packed.length();
        while (i < l) {
            int count = packed.charAt(i++);
            final int value = packed.charAt(i++);
            do {
                target[j++] = value;
            } while (--count > 0);
        }
        return j;
    }

    private static int[] buildActionTable() {
        final int[] result = new int[290];
        unpackActionRuns("", 0, result);
        return result;
    }

    private static int unpackAttributeRuns(String packed, int p, int[] target) {
        int i = 0;
        int j = p;
        final int l = packed.length();
        while (i < l) {
            int count = packed.charAt(i++);
            final int value = packed.charAt(i++);
            do {
                target[j++] = value;
            } while (--count > 0);
        }
        return j;
    }

    private static int[] buildAttributeTable() {
        final int[] result = new int[290];
        unpackAttributeRuns("", 0, result);
        return result;
    }

    private static char[] unpackCharMap(String packed) {
        char[] result = new char[1114112];
        int i = 0;
        int j = 0;

        while (i < 2882) {
            int count = packed.charAt(i++);
            char value = packed.charAt(i++);
            do {
                result[j++] = value;
            } while (--count > 0);
        }
        return result;
    }

    private static int unpackRowMap(String packed, int p, int[] target) {
        int i = 0;
        int j = p;
        final int l = packed.length();
        while (i < l) {
            int high = packed.charAt(i++);
            target[j++] = (high << 16) | packed.charAt(i++);
        }
        return j;
    }

    private static int[] buildRowMapTable() {
        final int[] result = new int[290];
        unpackRowMap("", 0, result);
        return result;
    }

    private static int unpackTransitions(String packed, int p, int[] target) {
        int i = 0;
        int j = p;
        final int l = packed.length();
        while (i < l) {
            int count = packed.charAt(i++);
            int value = packed.charAt(i++) - 1;
            do {
                target[j++] = value;
            } while (--count > 0);
        }
        return j;
    }

    private static int[] buildTransitionTable() {
        final int[] result = new int[16260];
        unpackTransitions("", 0, result);
        return result;
    }

    /**
     * Returns the character offset of the last token.
     *
     * @return The offset.
     */
    @Override
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the length (in characters) of the last token.
     *
     * @return The length.
     */
    @Override
    public final int getLength() {
        return this.markedPos - this.startPos;
    }

    @Override
    public Token nextToken() throws IOException {
        // Prepare to lex the next token.
        int zzEndReadOff = endPos;
        var zzBufferL = this.buffer;
        var zzCMapL = charMap;
        var zzTransL = transitions;
        var zzRowMapL = rowMap;
        var zzAttrL = attributes;

        while (true) {
            int zzCurrentPosL = markedPos;
            offset += zzCurrentPosL - this.startPos;
            this.startPos = zzCurrentPosL;
            this.currentPos = zzCurrentPosL;
            int zzAction = lexicalStates[this.lexicalState];
            this.state = zzAction;
            int zzMarkedPosL = zzCurrentPosL;
            if ((zzAttrL[zzAction] & 1) != 1) {
                zzAction = -1;
            }

            int zzInput;
            while (true) {
                if (zzCurrentPosL >= zzEndReadOff) {
                    if (atEof) {
                        zzInput = -1;
                        break;
                    }
                    this.currentPos = zzCurrentPosL;
                    this.markedPos = zzMarkedPosL;
                    boolean eof = this.fillBuffer();
                    zzCurrentPosL = this.currentPos;
                    zzMarkedPosL = this.markedPos;
                    zzBufferL = this.buffer;
                    zzEndReadOff = this.endPos;
                    if (eof) {
                        zzInput = -1;
                        break;
                    }
                    zzInput = Character.codePointAt(zzBufferL, zzCurrentPosL, zzEndReadOff);
                    zzCurrentPosL += Character.charCount(zzInput);
                } else {
                    zzInput = Character.codePointAt(zzBufferL, zzCurrentPosL, zzEndReadOff);
                    zzCurrentPosL += Character.charCount(zzInput);
                }

                int zzNext = zzTransL[zzRowMapL[this.state] + zzCMapL[zzInput]];
                if (zzNext == -1) {
                    zzMarkedPosL = zzCurrentPosL;
                    // No accepting state was reached; fall back to action 99.
                    if (zzAction == -1) {
                        zzAction = 99;
                    }
                    break;
                }
                this.state = zzNext;

                int zzAttributes2 = zzAttrL[zzNext];
                if ((zzAttributes2 & 1) != 1) {
                    continue;
                }
                zzMarkedPosL = zzCurrentPosL;
                zzAction = zzNext;
                if ((zzAttributes2 & 8) == 8) {
                    break;
                }
            }

            this.markedPos = zzMarkedPosL;

            if (zzInput == -1 && this.startPos == this.currentPos) {
                atEof = true;

                return null;
            } else {
                int zzAction2 = zzAction < 0 ? zzAction : actions[zzAction];
                if (zzAction2 == 99) {
                    // Action 99 produces a default token.
                    return createToken(TokenType.DEFAULT);
                }
                switch (zzAction2) {
                    case 1:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                        break;
                    case 2:
                        return createToken(TokenType.OPERATOR);
                    case 3:
                        return createToken(TokenType.TYPE);
                    case 4:
                        return createToken(TokenType.IDENTIFIER);
                    case 5:
                        return createToken(TokenType.NUMBER);
                    case 6:
                        return createPairedToken(TokenType.OPERATOR, 1);
                    case 7:
                        return createPairedToken(TokenType.OPERATOR, -1);
                    case 8:
                        return createPairedToken(TokenType.OPERATOR, 3);
                    case 9:
                        return createPairedToken(TokenType.OPERATOR, -3);
                    case 10:
                        return createPairedToken(TokenType.OPERATOR, 2);
                    case 11:
                        return createPairedToken(TokenType.OPERATOR, -2);
                    case 12:
                        return createToken(TokenType.COMMENT);
                    case 13:
                        return createToken(TokenType.KEYWORD);
                    case 14:
                        return createToken(TokenType.STRING);
                    case 15:
                        return createToken(TokenType.KEYWORD2);
                    case 16:
                        return createToken(TokenType.TYPE2);
                    default:
                        scanError(1);
                }
            }
        }
    }

    @Override
    public final void reset(Reader reader) {

        this.input = reader;

        this.atEof = false;

        this.endPos = 0;
        this.currentPos = endPos;
        this.startPos = endPos;
        this.markedPos = endPos;
        this.pendingHighSurrogate = 0;
        this.offset = 0;
        this.lexicalState = 0;

        if (this.buffer.length > 16384) {
            this.buffer = new char[16384];
        }
    }
}
