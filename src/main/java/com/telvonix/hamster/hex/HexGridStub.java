/*
 * Declares an empty package-private class with no members.
 */
package com.telvonix.hamster.hex;

class HexGridStub {

}
