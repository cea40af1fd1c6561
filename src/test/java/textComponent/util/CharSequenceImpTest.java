/*
 * Checks that a regex run over CharSequenceImp sees only the wrapped Segment's window.
 */
package textComponent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Segment;

import org.junit.jupiter.api.Test;

class CharSequenceImpTest {

	@Test
	void matchedGroupsReadTheSegmentsCharacters() {
		char[] text = "xx mail me@host.org now".toCharArray();
		Matcher m = Pattern.compile("(\\w+)@host").matcher(new CharSequenceImp(new Segment(text, 3, 17)));
		assertEquals(true, m.find());
		assertEquals("me@host", m.group());
		assertEquals("me", m.group(1));
	}
}
