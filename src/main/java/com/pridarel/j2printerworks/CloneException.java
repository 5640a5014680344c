/*
 * Unchecked exception type with no members or message of its own.
 */
package com.pridarel.j2printerworks;

public class CloneException extends RuntimeException { }
