/*
 * Empty package-private marker interface; JournalWrite extends it.
 */
package jeus.store.journal;

interface JournalTaskTarget
{
	
}
