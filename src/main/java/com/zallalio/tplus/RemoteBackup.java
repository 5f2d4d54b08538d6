/*
 * Declares a public class with no fields or methods.
 */
package com.zallalio.tplus;

public class RemoteBackup
{
}
