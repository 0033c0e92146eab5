package syntax;

/**
 * One lexed span: its type, start offset and length, and for brackets a pair value (1 and -1 for
 * round, 2 and -2 for square, 3 and -3 for curly; 0 otherwise).
 */
public class Token {
    public final TokenType type;
    public final int start;
    public final int length;
    public final int pair;

    public Token(TokenType type, int start, int length, int pair) {
        this.type = type;
        this.start = start;
        this.length = length;
        this.pair = pair;
    }

    public int getEnd() {
        return start + length;
    }
}
