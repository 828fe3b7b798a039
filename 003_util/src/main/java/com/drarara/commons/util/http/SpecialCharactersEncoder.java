package com.drarara.commons.util.http;

import com.google.common.collect.ImmutableList;
import com.drarara.commons.util.collections.GuavaCollectors;
import com.drarara.commons.util.lang.ImmutablePair;

import java.util.List;

public final class SpecialCharactersEncoder {

    private final CustomEncoder encoder = new CustomEncoder(
        ImmutablePair.create("@", "@@"),
        ImmutablePair.create("/", "@slash"),
        ImmutablePair.create("\\", "@bslash"),// NOSONAR
        ImmutablePair.create("%", "@percent"),
        ImmutablePair.create(";", "@scolon")
        );

    public String encode(final String originalString) {
        return encoder.encode(originalString);
    }

    public String decode(final String encodedString) {
        return encoder.decode(encodedString);
    }

    private static final class CustomEncoder {

        private final ImmutableList<ImmutablePair<String, String>> encodingPairs;
        private final ImmutableList<ImmutablePair<String, String>> decodingPairs;

        @SafeVarargs
        private CustomEncoder(final ImmutablePair<String, String>... encodingPairs) {
            this.encodingPairs = ImmutableList.copyOf(encodingPairs);
            // decoding uses the flipped encoding pairs in reverse order
            decodingPairs = buildDecodingPairs(this.encodingPairs);
        }

        /**
         * Encode the specified String with encoding pairs.
         * 
         * @param originalStr
         *            the String to encode
         */
        String encode(final String originalStr) {
            return replacePairs(originalStr, encodingPairs);
        }

        /**
         * Decode the specified String with encoding pairs in reverse order.
         * 
         * @param encodedString
         *            the string to decode
         */
        String decode(final String encodedString) {
            return replacePairs(encodedString, decodingPairs);
        }

        private static ImmutableList<ImmutablePair<String,String>> buildDecodingPairs(
            final ImmutableList<ImmutablePair<String, String>> encodingPairs) {
            return encodingPairs
                .reverse()
                .stream()
                .map(ImmutablePair::flip)
                .collect(GuavaCollectors.toImmutableList());
        }

        /**
         * Replaces, in a single left to right pass, left pair members from {@code transformationPairs} with their
         * respective right members. At each position the first pair in list order whose left member matches is
         * applied; characters matching no pair are copied unchanged.
         * 
         * @param originalStr
         *            String to play transformation at
         * @param transformationPairs
         *            encoding or decoding pairs to use
         */
        private static String replacePairs(final String originalStr,
            final List<ImmutablePair<String, String>> transformationPairs) {
            int index = 0;
            boolean pairMatched;
            final StringBuilder result = new StringBuilder(256);
            while(index < originalStr.length()) {
                pairMatched = false;
                for(final ImmutablePair<String, String> pair : transformationPairs) {
                    if(!pairMatched && originalStr.startsWith(pair.getLeft(), index) ) {
                        result.append(pair.getRight());
                        index += pair.getLeft().length();
                        pairMatched = true;
                    }
                }
                if(!pairMatched) {
                    result.append(originalStr.charAt(index));
                    index++;
                }
            }
            return result.toString();
        }
    }
}
