package com.velnenor.moviecreator.rmm.effects;

/**
 * Shader code inserter class.
 */
public class ShaderCodeInserter {

    /**
     * Markers stay in the shader text after each insertion, so later effects can insert their code
     * at the same spot.
     */
    private static final String MARKER_CALL_METHOD = "/* call method */";

    private static final String MARKER_IMPLEMENT_METHOD = "/* implement method */";

    /**
     * Replaces every occurrence of the token. If the token is absent, the code comes back
     * unchanged.
     */
    private static String insertEffect(String orig, String string, String token) {
        return orig.replace(token, string);
    }

    /**
     * inserting effect code to Shader Code. Be sure you can insert all call and implement method by invoking this method.
     * @param basicShaderCode shader code
     * @param implMethodTemplate Template to be implemented
     * @return Shader code with effect implementation code
     */
    public static String insertImplMethodToShaderCode(String basicShaderCode, String implMethodTemplate) {
        // Makes insertion idempotent, so the same method is never defined twice when several
        // effects share it.
        if (basicShaderCode.contains(implMethodTemplate)) {
            return basicShaderCode;
        }
        // The marker is put back after the template, so templates inserted later land after this
        // one.
        return ShaderCodeInserter.insertEffect(basicShaderCode, implMethodTemplate + MARKER_IMPLEMENT_METHOD,
                MARKER_IMPLEMENT_METHOD);
    }

    /**
     * inserting effect code called method to Shader Code.
     * @param basicShaderCode shader code
     * @param callMethodTemplate Template to call method
     * @return Shader code with effect implementation code
     */
    public static String insertCallMethodToShaderCode(String basicShaderCode, String callMethodTemplate) {
        if (basicShaderCode.contains(callMethodTemplate)) {
            return basicShaderCode;
        }
        // As with the implementation marker, the call marker is kept so the next call lands after
        // this one, in insertion order.
        return insertEffect(basicShaderCode, callMethodTemplate + MARKER_CALL_METHOD, MARKER_CALL_METHOD);
    }
}
