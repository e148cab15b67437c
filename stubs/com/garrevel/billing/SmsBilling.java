/*
 * Stand-in for the operator's SMS billing that ResourceConfig.mix hands each pay message to, which
 * is not rebuilt. It sends nothing and answers 2 (send failed), so nothing is ever paid; only a
 * test may set answer to 0 (paid).
 */
package com.garrevel.billing;

public final class SmsBilling {
    public static byte answer = 2;

    public static byte send(int seed, String key, String text) {
        return answer;
    }
}
