/*
 * A holder for three values compared field by field, where two null fields count as equal. Its
 * hash code is built from the same fields, so equal triples hash alike.
 */
package com.ralderel.cafecore.util;

/**
 * Small immutable value tuples, usable as map keys.
 */
public class Tuples
{
    public static class Triple<A, B, C>
    {
        private final A first;
        private final B second;
        private final C third;

        public Triple(A first, B second, C third)
        {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public A first()
        {
            return first;
        }

        public B second()
        {
            return second;
        }

        public C third()
        {
            return third;
        }

        @Override
        public boolean equals(Object o)
        {
            // The type arguments are erased, so triples declared with different type arguments are
            // equal when their values are.
            if (!(o instanceof Triple)) return false;
            Triple<?, ?, ?> t = (Triple<?, ?, ?>) o;
            return eq(first, t.first) && eq(second, t.second) && eq(third, t.third);
        }

        private static boolean eq(Object a, Object b)
        {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public int hashCode()
        {
            // Computes 31 * (31 * h1 + h2) + h3, with 0 for a null field; hashes 1, 2 and 3 give
            // 31 * 33 + 3 = 1026.
            return 31 * (31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode()))
                    + (third == null ? 0 : third.hashCode());
        }
    }
}
