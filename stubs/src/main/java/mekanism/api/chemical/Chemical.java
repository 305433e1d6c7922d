/** Stand-in for Mekanism 10.7's Chemical: a gas, infusion type, pigment or slurry, named by the chemical registry. */
package mekanism.api.chemical;

public class Chemical {
}
