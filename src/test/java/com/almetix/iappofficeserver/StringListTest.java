/*
 * Expects setKeyValue to add a value with a trailing ';' to the entry holding the key and to skip
 * a value already there. Expects getKeyValue to read the first entry holding the key, and delete
 * and clear to shrink the list.
 */
package com.almetix.iappofficeserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringListTest {

	@Test
	public void keyValueRules(){
		StringList list = new StringList();
		list.add("Title=Report;");
		list.setKeyValue("MarkName=", "a");
		list.setKeyValue("MarkName=", "b");
		list.setKeyValue("MarkName=", "a");
		assertEquals(2, list.count());
		assertEquals("MarkName=a;b;", list.getText(1));
		assertEquals("Title=Report;MarkName=a;b;", list.getAllText());
		// The first entry holding the key wins, and the value is the rest of that entry.
		list.add("MarkName=c;");
		assertEquals("a;b;", list.getKeyValue("MarkName="));
		assertEquals("", list.getKeyValue("Author="));
		assertEquals(2, list.getMarkNameList("MarkName").count());
		assertEquals(0, list.getMarkNameList("Title").count());
		list.delete(0);
		assertEquals("MarkName=a;b;", list.getText(0));
		list.clear();
		assertEquals(0, list.count());
	}
}
