package quararix;

/**
 * The framework's unchecked exception, made from an error code; its message is the code's text.
 */
public class QuararixException extends RuntimeException {

    public QuararixException(Enum<?> code) {
        super(code.toString());
    }

    public QuararixException(Enum<?> code, Throwable cause) {
        super(code.toString(), cause);
    }
}
