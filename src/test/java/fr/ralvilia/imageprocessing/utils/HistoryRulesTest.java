/*
 * Checks History's rules for adding after a step back and for the lists of algorithm names to
 * replay, using plain strings without Android.
 */
package fr.ralvilia.imageprocessing.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HistoryRulesTest {
    private static History history(String... algorithms) {
        History history = new History(null);
        for (String algorithm : algorithms)
            history.add(algorithm);
        return history;
    }

    @Test
    public void addAfterGoingBackDropsTheLaterSteps() {
        History history = history("Sepia", "Negative", "Gaussian Blur");
        // Back to step 1 keeps only Sepia before the pointer, so the add below drops Negative and
        // Gaussian Blur.
        history.backTo(1);
        history.add("Sobel Convolution");
        assertEquals(2, history.getSize());
        assertEquals(2, history.getPositionPointer());
        assertEquals("Sobel Convolution", history.getLastAlgo());
        assertArrayEquals(new String[]{"Sepia", "Sobel Convolution"}, history.getAlgoFromOriginToIndex(2));
    }

    @Test
    public void replayListsRunFromTheOriginOrFromTheCurrentStep() {
        History history = history("Sepia", "Negative", "Gaussian Blur", "Pencil Filter");
        assertArrayEquals(new String[0], history.getAlgoFromOriginToIndex(0));
        assertArrayEquals(new String[]{"Sepia", "Negative"}, history.getAlgoFromOriginToIndex(2));
        history.backTo(1);
        // From step 1 to 4 yields the three names after Sepia; asking for the current step itself
        // yields none.
        assertArrayEquals(new String[]{"Negative", "Gaussian Blur", "Pencil Filter"}, history.getAlgoFromCurrentToIndex(4));
        assertArrayEquals(new String[0], history.getAlgoFromCurrentToIndex(1));
    }
}
