/*
 * Runs SyntaxHighlighter.tokenize and compares its tokens as one line of text. lex writes each
 * token as its type, its pair number if nonzero, and the source text it covers in brackets, with
 * tokens separated by single spaces. Whitespace produces no token.
 */
package syntax;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SyntaxHighlighterTest {
    private static String lex(String code) throws Exception {
        List<Token> tokens = new ArrayList<>();
        new SyntaxHighlighter().tokenize(code, tokens);
        StringBuilder out = new StringBuilder();
        for (Token token : tokens) {
            // A pair of 0 adds nothing. Matching brackets share a number, positive on the opener
            // and negative on the closer, e.g. "OPERATOR1[(]" and "OPERATOR-1[)]".
            out.append(token.type).append(token.pair == 0 ? "" : "" + token.pair)
                    .append('[').append(code, token.start, token.getEnd()).append("] ");
        }
        return out.toString().trim();
    }

    @Test
    public void aSmallProgramGivesItsTokensAndSpans() throws Exception {
        // Comments and strings are single tokens, including the escaped quote and the newline
        // inside the block comment.
        assertEquals("KEYWORD2[#include] OPERATOR[<] IDENTIFIER[iostream] OPERATOR[>] "
                        + "KEYWORD[using] KEYWORD[namespace] TYPE2[std] OPERATOR[;] "
                        + "COMMENT[// entry] TYPE[int] IDENTIFIER[main] OPERATOR1[(] OPERATOR-1[)] OPERATOR3[{] "
                        + "TYPE2[string] IDENTIFIER[s] OPERATOR[=] STRING[\"a\\\"b\"] OPERATOR[;] "
                        + "TYPE[char] IDENTIFIER[v] OPERATOR2[[] NUMBER[0x1F] OPERATOR-2[]] OPERATOR[=] STRING['x'] OPERATOR[;] "
                        + "COMMENT[/* two\nlines */] KEYWORD[return] NUMBER[3.5e2] OPERATOR[;] OPERATOR-3[}]",
                lex("#include<iostream>\nusing namespace std;\n// entry\nint main() {\n"
                        + "    string s = \"a\\\"b\";\n    char v[0x1F] = 'x';\n    /* two\nlines */ return 3.5e2;\n}"));
    }

    @Test
    public void capitalisedNamesAreTypesAndKeywordsWin() throws Exception {
        // Node is capitalised, so it is lexed as TYPE. NULL is a keyword even though it is
        // capitalised, and iffy stays an identifier although it starts with "if".
        assertEquals("TYPE[Node] OPERATOR[*] IDENTIFIER[p] OPERATOR[=] KEYWORD[NULL] OPERATOR[;] IDENTIFIER[iffy]",
                lex("Node *p = NULL; iffy"));
    }

    @Test
    public void strayCharactersLeaveTheRestLexed() throws Exception {
        // The stray "@" and "é" produce no tokens. The unclosed quote is dropped and open is lexed
        // as an identifier.
        assertEquals("TYPE[int] IDENTIFIER[a] OPERATOR[=] NUMBER[1] OPERATOR[;] KEYWORD[return] "
                        + "IDENTIFIER[open]",
                lex("int a @= 1;\u00e9 return \"open"));
    }
}
