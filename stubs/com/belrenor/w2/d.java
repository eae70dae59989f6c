// Stand-in for the belrenor SDK class com.belrenor.w2.d: only the members this app calls.
package com.belrenor.w2;

public class d {
}
