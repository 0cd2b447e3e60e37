// Stand-in for the J2ME host's Displayable (MIDP javax.microedition.lcdui.Displayable), obfuscated name com.a.a.e.k.
package com.a.a.e;

public abstract class k {
}
