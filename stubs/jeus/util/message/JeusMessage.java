/*
 * Stand-in for the JEUS server's base class of the JeusMessage_* classes.
 */
package jeus.util.message;

public abstract class JeusMessage {
}
