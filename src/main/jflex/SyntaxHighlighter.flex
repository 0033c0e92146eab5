/*
 * C++ lexer spec for syntax.SyntaxHighlighter. JFlex 1.6.1 (de.jflex:jflex) makes the packed
 * tables that SyntaxHighlighter holds:
 *   java -jar jflex-1.6.1.jar -d OUT src/main/jflex/SyntaxHighlighter.flex
 * then copy ZZ_CMAP_PACKED, ZZ_ACTION, ZZ_ROWMAP, ZZ_TRANS, ZZ_ATTRIBUTE and their sizes into
 * SyntaxHighlighter. JFlex numbers the actions by their first use in the DFA, which follows the
 * order in which the character classes first appear here, so the macros and rules stand in the
 * order that gives nextToken's numbers: 1 white space, 2 operator, 3 type, 4 identifier,
 * 5 number, 6-11 ( ) { } [ ], 12 comment, 13 keyword, 14 string, 15 keyword2, 16 type2.
 * Capitalised names count as types, and any other character is skipped.
 */
package syntax;

%%

%public
%final
%class SyntaxHighlighter
%extends Scanner
%unicode
%type Token

Op = [+\-*/%=<>!&|\^~?:;,.]
Upper = [A-Z]
Lower = [a-z_]
Digit = [0-9]
Ws = [ \t\f\r\n]+
Number = ({Digit}+ | 0[xX][0-9a-fA-F]+ | {Digit}+ "." {Digit}* | "." {Digit}+) ([eE][+\-]?{Digit}+)? [uUlLfF]*
Comment = "//" [^\r\n]* | "/*" ~"*/"

%%

{Ws}            { }
"if" | "else" | "for" | "while" | "do" | "switch" | "case" | "default" | "break" | "continue" | "return" | "goto" | "class" | "struct" | "union" | "enum" | "public" | "private" | "protected" | "namespace" | "using" | "new" | "delete" | "this" | "true" | "false" | "const" | "static" | "extern" | "volatile" | "register" | "inline" | "virtual" | "template" | "typename" | "typedef" | "try" | "catch" | "throw" | "sizeof" | "operator" | "friend" | "nullptr" | "NULL"
                { return createToken(TokenType.KEYWORD); }
"int" | "char" | "bool" | "void" | "short" | "long" | "float" | "double" | "signed" | "unsigned" | "wchar_t" | "auto" | "size_t"
                { return createToken(TokenType.TYPE); }
"string" | "vector" | "map" | "set" | "list" | "queue" | "stack" | "deque" | "pair" | "cin" | "cout" | "cerr" | "endl" | "std"
                { return createToken(TokenType.TYPE2); }
{Upper} ({Upper} | {Lower} | {Digit})*
                { return createToken(TokenType.TYPE); }
{Lower} ({Upper} | {Lower} | {Digit})*
                { return createToken(TokenType.IDENTIFIER); }
{Number}        { return createToken(TokenType.NUMBER); }
{Comment}       { return createToken(TokenType.COMMENT); }
"("             { return createPairedToken(TokenType.OPERATOR, 1); }
")"             { return createPairedToken(TokenType.OPERATOR, -1); }
"{"             { return createPairedToken(TokenType.OPERATOR, 3); }
"}"             { return createPairedToken(TokenType.OPERATOR, -3); }
"["             { return createPairedToken(TokenType.OPERATOR, 2); }
"]"             { return createPairedToken(TokenType.OPERATOR, -2); }
{Op}            { return createToken(TokenType.OPERATOR); }
\" ([^\"\\\r\n] | \\ [^\r\n])* \" | \' ([^\'\\\r\n] | \\ [^\r\n])* \'
                { return createToken(TokenType.STRING); }
"#" [ \t]* {Lower}+
                { return createToken(TokenType.KEYWORD2); }
[^]             { }
