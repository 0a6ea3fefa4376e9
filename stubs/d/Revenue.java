// Stand-in for the analytics client's revenue record: it keeps the product and price it is given.
package d;

public class Revenue
{
    public String productId;
    public double price;

    public Revenue setProductId(String productId)
    {
        this.productId = productId;
        return this;
    }

    public Revenue setPrice(double price)
    {
        this.price = price;
        return this;
    }
}
