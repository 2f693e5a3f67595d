/*
 * Exposes hec.data.TsTranslator in the wcds.dbi package, adding no members.
 */
package wcds.dbi;

public class TsTranslator extends hec.data.TsTranslator
{
}
