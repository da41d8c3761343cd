/*
 * Wraps an ArrayList of strings in which each entry holds a key name followed by its values, each
 * value ending in a semicolon. Every lookup uses the first entry that contains the key anywhere in
 * its text, so setKeyValue and getKeyValue act on the same entry for a given key. getAllText joins
 * all entries with no separator.
 */
package com.almetix.iappofficeserver;

import java.util.ArrayList;

/**
 * @function 字符串列表，按键名查找和设置键值
 */
@SuppressWarnings({ "unused" })
public class StringList{
	private ArrayList<String> arrayList = null;
	public StringList(){
		arrayList = new ArrayList<String>();
	}
	/*
	получает количество элементов
	*/
	public int count(){
		return arrayList.size();
	}
	/*
	добавляет элемент
	*/
	public boolean add(String str){
		return arrayList.add(str);
	}
	/*
	очищает список
	*/
	public void clear(){
		arrayList.clear();
	}
	/*
	удаляет указанный элемент из списка
	*/
	public void delete(int Index){
		arrayList.remove(Index);
	}
	/*
	получает значение указанного элемента из списка
	*/
	public String getText(int Index){
		return arrayList.get(Index);
	}
	public String getAllText(){
		int len = arrayList.size();
		String str = "";
		if(len==0) return str;
		for(int i=0;i<len;i++){
			str += arrayList.get(i);
		}
		return str;
	}
	/*
	получает значение конкретного ключа
	*/
	public String getKeyValue(String keyName){
		int i = 0,len = 0,pos = 0;
		String strValue="";
		len = arrayList.size();
		if(len==0) return strValue;
		int keyLen = keyName.length();
		// Returns the text after the first occurrence of keyName in the first matching entry, e.g.
		// entry "Name=a;b;" with key "Name=" gives "a;b;". An empty list or no match gives an
		// empty string.
		for ( i = 0; i < len; i++){
			if(arrayList.get(i).contains(keyName)){
				pos = arrayList.get(i).indexOf(keyName);
				strValue=arrayList.get(i);
				strValue = strValue.substring(pos + keyLen);
				return strValue;
			}
		}
		return strValue;
	}
	
	public StringList getMarkNameList(String keyName){
		int i = 0,len = 0;
		StringList markNameList = new StringList();
		len = arrayList.size();
		for ( i = 0; i < len; i++){
			// Entries are collected only when keyName is exactly "MarkName"; any other key yields
			// an empty list even if entries contain it.
			if(arrayList.get(i).contains(keyName)&&keyName.equals("MarkName")){
				markNameList.add(arrayList.get(i));
			}
		}
		return markNameList;
	}


	/*
	устанавливает значение ключа (добавляет значение, если его ещё нет)
	*/
	public void setKeyValue(String keyName,String keyValue){
		int index=-1,len = 0,keyLen=0;
		len = arrayList.size();
		keyLen = keyName.length();
		if(len!=0){
			for(int i=0;i<len;i++){
				if(arrayList.get(i).contains(keyName)){
					index = i;
					break;
				}
			}
		}
		// A new key is stored as keyName+keyValue+";". For an existing entry the value is appended
		// only if it is not already present as a whole value (';' or '=' before it, ';' after), so
		// setting "b" on "Name=a;b;" leaves the entry unchanged.
		if(index==-1)
			arrayList.add(keyName+keyValue+";");
		else{
		if(!(arrayList.get(index).contains(";"+keyValue+";") || arrayList.get(index).contains("="+keyValue+";")))
		arrayList.set(index,arrayList.get(index)+keyValue+";");
		}
	}

}
