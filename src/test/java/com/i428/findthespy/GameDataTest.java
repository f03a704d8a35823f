/*
 * Checks that GameData reads word pairs from Properties, where each key is "wordA,wordB" and "1"
 * marks a used pair, and writes them back as XML with the flags kept.
 */
package com.i428.findthespy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

public class GameDataTest {

	@Test
	public void wordPairsKeepTheirUsedFlagThroughSaveAndLoad() throws Exception {
		Properties words = new Properties();
		words.setProperty("苹果,梨", "0");
		words.setProperty("牛奶,豆浆", "1");
		words.setProperty("no pair", "0");
		GameData game = new GameData();
		game.loadFromProperties(words);
		// getWordCount counts unused pairs only, so the used pair and the key with no comma are
		// both left out.
		assertEquals(1, game.getWordCount());

		assertTrue(game.pickWord());
		assertEquals("苹果", game.getPickedWordA());
		assertEquals("梨", game.getPickedWordB());
		game.markWordUsed();
		assertEquals(0, game.getWordCount());
		assertFalse(game.pickWord());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		game.saveToXml(out);
		Properties saved = new Properties();
		saved.loadFromXML(new ByteArrayInputStream(out.toByteArray()));
		// The save holds only the two real pairs; the key with no comma is dropped.
		assertEquals(2, saved.size());
		assertEquals("1", saved.getProperty("苹果,梨"));

		game.resetUsedWords();
		// Reset clears both used flags, so both pairs count again.
		assertEquals(2, game.getWordCount());
		// custom words that are not in the list mark nothing
		game.pickedWordA = "猫";
		game.markWordUsed();
		assertEquals(2, game.getWordCount());
	}
}
