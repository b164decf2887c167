package o;

public class SourceFactoryBase {
}
