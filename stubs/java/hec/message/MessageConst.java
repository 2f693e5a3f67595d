// Stand-in for hec.message.MessageConst: the base of the message-title constant interfaces.
package hec.message;

public interface MessageConst
{
}
