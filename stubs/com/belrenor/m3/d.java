// Stand-in for a belrenor ad SDK class: only the members this app calls.
package com.belrenor.m3;

public class d {
}
