package DemoInterfaces;

//An OPC reader, real or demo
public interface OPCReaderIF {

    public void startReading();

    public void stopReading();

    public boolean isActive();
}
