/*
 * Adapts a pull-style lexer to Highlighter: tokenize resets the lexer onto the text, then pulls
 * tokens until nextToken returns null, appending each one to the caller's list. Subclasses report
 * the current match's offset and length, which the token factories read.
 */
package syntax;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

/**
 * Base of the generated lexer: tokenize runs nextToken over the whole text.
 */
public abstract class Scanner implements Highlighter {
    public abstract int getOffset();

    public abstract int getLength();

    public abstract Token nextToken() throws IOException;

    public abstract void reset(Reader reader);

    protected Token createToken(TokenType type) {
        return createPairedToken(type, 0);
    }

    /**
     * The span comes from the lexer's current match, so this is only meaningful right after a
     * match.
     */
    protected Token createPairedToken(TokenType type, int pair) {
        return new Token(type, getOffset(), getLength(), pair);
    }

    @Override
    public void tokenize(String text, List<Token> tokens) throws IOException {
        // The caller's list is appended to, not cleared.
        reset(new StringReader(text));
        for (Token token = nextToken(); token != null; token = nextToken()) {
            tokens.add(token);
        }
    }
}
