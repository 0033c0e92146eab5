package syntax;

import java.io.IOException;
import java.util.List;

/**
 * Splits source text into highlighting tokens.
 */
public interface Highlighter {
    void tokenize(String text, List<Token> tokens) throws IOException;
}
