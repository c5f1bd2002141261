/*
 * Parses lyric files in the ULF JSON form and in XML, and checks the resulting pages, lines and
 * highlight positions.
 */
package com.zenrotro.karaokelyrics;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parseULFReadsPagesLinesAndHighlightPositions() throws Exception {
		File ulf = tmp.newFile("song.ulf");
		// Times are in milliseconds, written as strings on the first page and as numbers on the
		// second, so the parser must accept both.
		Files.write(ulf.toPath(), ("{\"version\":\"1\",\"pages\":["
				+ "{\"starttime\":\"1000\",\"endtime\":\"4000\",\"singer\":1,\"lines\":["
				+ "{\"fulltext\":\"Hel lo you\",\"parts\":["
				+ "{\"text\":\"Hel\",\"starttime\":\"1000\",\"endtime\":\"1500\"},"
				+ "{\"text\":\"lo\",\"starttime\":\"1500\",\"endtime\":\"2000\"},"
				+ "{\"text\":\"you\",\"starttime\":\"2000\",\"endtime\":\"2600\"}]}]},"
				+ "{\"starttime\":5000,\"endtime\":7000,\"singer\":2,\"lines\":[]}]}").getBytes("UTF-8"));

		Lyrics lyrics = new Lyrics();
		lyrics.parseULF(ulf.getPath());

		assertEquals(2, lyrics.getPages().size());
		Page first = lyrics.getPages().get(0);
		// 1000 ms becomes 1.0 seconds.
		assertEquals(1.0f, first.startTime, 0.001);
		assertEquals(4.0f, first.endTime, 0.001);
		assertEquals(1, first.singer);
		assertEquals(2, lyrics.getPages().get(1).singer);
		Line line = first.mParagraphs.get(0).mLines.get(0);
		assertEquals("Hel lo you", line.mText);
		assertEquals(6, line.mHighLights.size());
		// Each part gives a highlight at its first and last character in "Hel lo you": "Hel" at 0
		// and 2, "lo" at 4 and 5, "you" at 7 and 9, with types 0 then 1 for each pair.
		int[] chars = {0, 2, 4, 5, 7, 9};
		for (int i = 0; i < chars.length; i++) {
			Highlight h = line.mHighLights.get(i);
			assertEquals(chars[i], h.mCharacter);
			assertEquals(i % 2, h.mType);
			assertEquals(line.mText.length() > h.mCharacter, true);
		}
		// The last highlight is the end of "you": 2600 ms, or 2.6 seconds.
		assertEquals(2.6, line.mHighLights.get(5).mTime, 0.0001);
	}

	@Test
	public void parseXMLKeepsTheWholeLineTextAcrossItsEntities() throws Exception {
		Lyrics lyrics = new Lyrics();
		lyrics.parseXML(new java.io.ByteArrayInputStream(("<Song><Page><StartTime>1.5</StartTime><Paragraphs>"
				+ "<Line><Text>Rock &amp; roll</Text><Highlight><Character>0</Character><Time>2</Time><Type>Full</Type></Highlight></Line>"
				+ "</Paragraphs></Page></Song>").getBytes("UTF-8")));

		Line line = lyrics.getPages().get(0).mParagraphs.get(0).mLines.get(0);
		// The entity decodes to "&", and the line keeps the text on both sides of it.
		assertEquals("Rock & roll", line.mText);
		// Type "Full" is read as 1.
		assertEquals(1, line.mHighLights.get(0).mType);
	}
}
